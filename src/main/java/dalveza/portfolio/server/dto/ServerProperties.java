/*
 * Carries server-level data that other transfer objects don't hold: feature names, system
 * information as attribute pairs, reach-out messages, and audio and video file extensions. Each
 * field starts null, and the setters keep the caller's collection references rather than copies.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Captures out-of-band properties returned by the server that don't fit
 *  with other DTOs/API calls elsewhere.
 *
 */
public class ServerProperties {
	private Set<String> serverFeatures;
	private Attribute[] systemInformation;
	private List<ReachoutMessage> reachoutMessages;
	private List<String> audioExtensions;
	private List<String> videoExtensions;
	
	/**
	 * Public-field record; targetApps starts as an empty list so callers can add to it directly,
	 * while the other fields stay null until assigned.
	 */
	public static class ReachoutMessage
	{
		public String id;
		public String text;
		public String url;
		public String urlText;
		public String endDate;
		public List<String> targetApps = new ArrayList<>();
	}
	
	
	public Set<String> getServerFeatures() {
		return serverFeatures;
	}
	public void setServerFeatures(Set<String> serverFeatures) {
		this.serverFeatures = serverFeatures;
	}
	public Attribute[] getSystemInformation() {
		return systemInformation;
	}
	public void setSystemInformation(Attribute[] systemInformation) {
		this.systemInformation = systemInformation;
	}
	public List<ReachoutMessage> getReachoutMessages() {
		return reachoutMessages;
	}
	public void setReachoutMessages(List<ReachoutMessage> reachoutMessage) {
		this.reachoutMessages = reachoutMessage;
	}
	public List<String> getAudioExtensions() {
		return audioExtensions;
	}
	public void setAudioExtensions(List<String> audioExtensions) {
		this.audioExtensions = audioExtensions;
	}
	public List<String> getVideoExtensions() {
		return videoExtensions;
	}
	public void setVideoExtensions(List<String> videoExtensions) {
		this.videoExtensions = videoExtensions;
	}

	/**
	 * One constant per field above, spelled exactly like the field name, e.g. audioExtensions.
	 */
	public enum PropertyType
	{
		audioExtensions,
		reachoutMessages,
		serverFeatures,
		systemInformation,
		videoExtensions,
	}
	
}
