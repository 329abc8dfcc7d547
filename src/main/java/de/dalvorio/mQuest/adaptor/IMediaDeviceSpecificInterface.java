/*
 * Declares the device-level media operations an implementation must supply: recording and playing
 * audio, video, pictures and compressed audio, setting up, cleaning and closing the audio
 * recorder, and ending a process by id and title.
 * AbstractEnvAdaptorFactory.getMediaDeviceSpecificAdapter creates implementations of it by class
 * name.
 */
package de.dalvorio.mQuest.adaptor;

public interface IMediaDeviceSpecificInterface 
{

	public int recordAudio(String fileName, int maxLength);
	
	public int stopRecordAudio();

void initNotePad(String fileName);
		
	public int recordVideo(String directory, String fileName, int maxLength);
	
	public long playVideo(String fileName);
	
	public int recordPicture(String directory, String fileName);
	
	public long playPicture(String fileName);
	
	public int playAudio(String fileName);
	
	public int stopPlayAudio();

	public void systemTerminateProcess(long processId, String title);


    public void cleanAudioRecorder();

    public void closeAudioRecorder();

    public void initAudioRecorder();

	public void initializeAudioRecorder(CompressedAudioParameters parameters,String outputfile);

	public int recordCompressedAudio(String fileName, String tempFileName, int maxLength);

	public int stopRecordCompressedAudio();

	public boolean isRecording();

	public String getMediaStorage();
	
	public int playCompressedAudio(String fileName);
	
	public int stopPlayCompressedAudio();
}
