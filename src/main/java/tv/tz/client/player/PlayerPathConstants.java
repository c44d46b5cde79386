/*
 * Candidate install locations for Windows players, probed in list order during auto-detection and
 * kept out of saved settings; each list puts the x86 directory first.
 */
package tv.tz.client.player;

import java.util.Arrays;
import java.util.List;

public interface PlayerPathConstants {
	List<String> WMP_PATHES = Arrays.asList("C:\\Program Files (x86)\\Windows Media Player\\wmplayer.exe", "C:\\Program Files\\Windows Media Player\\wmplayer.exe");
	List<String> VLC_PATHES = Arrays.asList("C:\\Program Files (x86)\\VideoLAN\\VLC\\vlc.exe", "C:\\Program Files\\VideoLAN\\VLC\\vlc.exe");

	List<String> MPC_PATHES = Arrays.asList("C:\\Program Files (x86)\\MPC-HC\\mpc-hc64.exe", "C:\\Program Files\\MPC-HC\\mpc-hc64.exe");

	List<String> KM_PLAYER_PATHES = Arrays.asList("C:\\Program Files (x86)\\The KMPlayer\\KMPlayer.exe", "C:\\Program Files\\The KMPlayer\\KMPlayer.exe");

}
