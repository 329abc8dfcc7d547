package de.dalvorio.mQuest.adaptor;

/**
 * Device-level media calls per platform. AbstractEnvAdaptorFactory hands out a new instance on
 * each request, and only for environment codes 1, 2, 4, 7 and 9.
 */
public interface IMediaDeviceSpecificInterface 
{

	public int recordAudio(String fileName, int maxLength);
	
	public int stopRecordAudio();

void initNotePad(String param);
		
	public int recordVideo(String qningId, String taskId, int fileIndex);
	
	public long playVideo(String fileName);
	
	public int recordPicture(String directory, String fileName);
	
	public long playPicture(String fileName);
	
	public int playAudio(String fileName);
	
	public int stopPlayAudio();

	public void systemTerminateProcess(long processId, String directory);


    public void cleanAudioRecorder();

    public void closeAudioRecorder();

    public void initAudioRecorder();

	public void initializeAudioRecorder(CompressedAudioParameters parameters,String outputfile);

	public int recordCompressedAudio(String qningId, String taskId, int fileIndex);

	public int stopRecordCompressedAudio();

	public boolean isRecording();

	public String getMediaStorage();
	
	public int playCompressedAudio(String fileName);
	
	public int stopPlayCompressedAudio();
}
