package de.dalvorio.mQuest.mese.persist;

import de.dalvorio.mQuest.base.businesslogic.IProgressCallbackClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Special handling for media data, currently without compressed stream.
 */
public class MediaData {
    public String fileName = "";

    /** Constructor */
    public MediaData() {
        super();
    }

    /**
     * Reads an int byte count followed by that many raw bytes and writes them to fileOutput. No
     * file name is read here, so a name written by externalizeObject has to be consumed before
     * this call.
     */
    public void internalizeObject(final DataInputStream din, final OutputStream fileOutput)
                    throws IOException {
        if (din == null) {
            throw new IllegalArgumentException("in stream cannot be null");
        }
        try {
            // read length fron input
            int mediaDataLength = din.readInt();

            // The buffer is about a tenth of the data in whole KB, clamped to 1 KB to 10 MB; for
            // 5,000,000 bytes, 5,000,000 / 1024 / 10 = 488, giving a 488 KB buffer.
            int bufFactor = mediaDataLength / 1024 / 10;
            if (bufFactor < 1) {
                bufFactor = 1;
            } else if (bufFactor * 1024 > 10 * 1024 * 1024) {
                // max 10 MB buffer
                bufFactor = 10 * 1024;
            }
            final byte b[] = new byte[bufFactor * 1024];
            int bytesWritten = 0;
            int bytesToRead = b.length;
            if (bytesToRead > mediaDataLength) {
                bytesToRead = mediaDataLength;
            }
            // read first
            din.readFully(b, 0, bytesToRead);
            while (bytesWritten < mediaDataLength) {
                // write this buffer to output
                fileOutput.write(b, 0, bytesToRead);

                // setup next read and write
                bytesWritten += bytesToRead;
                // The last chunk shrinks to what remains; after the final write this reaches 0,
                // and the closing readFully of 0 bytes reads nothing.
                if (bytesToRead > (mediaDataLength - bytesWritten)) {
                    bytesToRead = (mediaDataLength - bytesWritten);
                }
                din.readFully(b, 0, bytesToRead);
            }
        } catch (EOFException e) {
            throw new IllegalStateException("corrupt stream content");
        }
    }

    /**
     * Writes the file name, the file size and the file content to the stream.
     * 
     * @param dout
     * @param fileInput
     * @param fileSize
     * @param progressCallback
     * @throws IOException
     */
    public void externalizeObject(final DataOutputStream dout, final InputStream fileInput,
                    final int fileSize, final IProgressCallbackClient progressCallback)
                    throws IOException {
        if (dout == null) {
            throw new IllegalArgumentException("out stream cannot be null");
        }

        if (fileName == null) {
            fileName = "";
        }
        dout.writeUTF(fileName);

        // write file lenght
        dout.writeInt(fileSize);

        // Same sizing as on read but capped at 1 MB: a 52,428,800-byte file gives 5120, which is
        // cut to 1024 KB.
        int bufFactor = fileSize / 1024 / 10;
        if (bufFactor < 1) {
            bufFactor = 1;
        } else if (bufFactor * 1024 > 1024 * 1024) {
            // max 1 MB buffer
            bufFactor = 1024;
        }
        String baseWaitLabel = null;
        if (null != progressCallback) {
            baseWaitLabel = progressCallback.getWaitLabel();
        }

        final byte b[] = new byte[bufFactor * 1024];
        long dataSent = 0;
        if (null != progressCallback) {
            progressCallback.setWaitLabel(baseWaitLabel + "\n0%");
        }

        // copy remaining data buffer by buffer
        int len = -1;
        // The header already promised fileSize bytes, so fileInput must yield exactly that many
        // for the reader to stay in step.
        while ((len = fileInput.read(b)) > 0) {
            // write this buffer to output
            dout.write(b, 0, len);

            dataSent += len;
            if (null != progressCallback) {
                // Example: 500 of 2000 bytes sent gives 25%.
                progressCallback.setWaitLabel(baseWaitLabel + "\n"
                                + (int) ((100.0 / fileSize) * dataSent) + "%");
            }
        }
    }
}
