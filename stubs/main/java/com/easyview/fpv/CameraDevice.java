package com.easyview.fpv;

import com.easyview.listener.IRespondListener;
import com.easyview.listener.IVideoDataListener;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for the drone's Wi-Fi camera module (a device), not the real one: the drone side of
 * the link that EVFPV talks to. Runs and tests play the drone through its static methods: make
 * the camera reachable or drop the link, send a frame from the flight controller, read the last
 * control frame the app sent, set the camera's Wi-Fi name and password.
 */
public class CameraDevice {
	public static final String DID = "EVFPV-STANDIN";
	public static final int WIDTH = 1280, HEIGHT = 720, FPS = 5;

	private static boolean reachable;
	private static volatile boolean connected;
	private static IRespondListener serialListener;
	private static byte[] lastSerial;
	private static int serialCount;
	private static int brightness, contrast;
	private static String wifiName, wifiPassword;
	private static long cameraTime;
	private static VideoThread video;

	static {
		reset();
	}

	/** Power-on state: reachable but not linked, nothing received, default settings. */
	public static synchronized void reset() {
		stopVideo();
		reachable = true;
		connected = false;
		serialListener = null;
		lastSerial = null;
		serialCount = 0;
		brightness = 50;
		contrast = 50;
		wifiName = "WindmillCamera-Standin";
		wifiPassword = "12345678";
		cameraTime = 0;
	}

	/**
	 * false drops the link and keeps the camera out of reach; true brings it back in reach, and the
	 * app's next Start links again.
	 */
	public static synchronized void setLinked(boolean up) {
		reachable = up;
		if (!up) {
			connected = false;
		}
	}

	/** A frame from the flight controller; it reaches the app's serial listener while linked. */
	public static void sendSerial(byte[] frame) {
		IRespondListener listener;
		synchronized (CameraDevice.class) {
			listener = connected ? serialListener : null;
		}
		if (listener != null) {
			listener.OnResult(DID, 0, frame);
		}
	}

	/** The last control frame the app sent through serialData, or null. */
	public static synchronized byte[] lastSerial() {
		return lastSerial;
	}

	/** How many control frames the app has sent through serialData. */
	public static synchronized int serialCount() {
		return serialCount;
	}

	public static synchronized void setWifi(String name, String password) {
		wifiName = name;
		wifiPassword = password;
	}

	/** The time (ms) the app last set on the camera's clock, 0 if never. */
	public static synchronized long cameraTime() {
		return cameraTime;
	}

	// ---- the camera's side of EVFPV's calls

	static synchronized boolean link() {
		connected = reachable;
		return connected;
	}

	static boolean isConnected() {
		return connected;
	}

	static synchronized void setTime(long time) {
		if (connected) {
			cameraTime = time;
		}
	}

	static synchronized int[] picture() {
		return new int[]{brightness, contrast};
	}

	static synchronized String[] wifi() {
		return new String[]{wifiName, wifiPassword};
	}

	static synchronized boolean setBrightness(int value) {
		if (connected) {
			brightness = value;
		}
		return connected;
	}

	static synchronized boolean setContrast(int value) {
		if (connected) {
			contrast = value;
		}
		return connected;
	}

	static synchronized void receiveSerial(byte[] data, int len) {
		if (connected) {
			lastSerial = Arrays.copyOf(data, len);
			serialCount++;
		}
	}

	static synchronized void setSerialListener(IRespondListener listener) {
		serialListener = listener;
	}

	static synchronized void startVideo(IVideoDataListener listener) {
		stopVideo();
		video = new VideoThread(listener);
		video.start();
	}

	static synchronized void stopVideo() {
		if (video != null) {
			video.finish();
			video = null;
		}
	}

	/**
	 * Encodes a synthetic picture (a sliding gradient and a moving square whose colour changes)
	 * with JCodec and hands each access unit to the listener, FPS times a second while linked. A
	 * key frame, once a second, is SPS + PPS + IDR slice.
	 */
	private static class VideoThread extends Thread {
		private final IVideoDataListener listener;
		private volatile boolean running = true;

		VideoThread(IVideoDataListener listener) {
			super("EVFPV-video");
			setDaemon(true);
			this.listener = listener;
		}

		void finish() {
			running = false;
			// Waits for a unit being delivered, so none arrives after StopVideo returns.
			synchronized (this) {
				interrupt();
			}
		}

		@Override
		public void run() {
			H264Encoder encoder = H264Encoder.createH264Encoder();
			encoder.setKeyInterval(FPS);
			// No motion search: a third of the encoding time, still plain P frames.
			encoder.setMotionSearchRange(0);
			Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
			ByteBuffer out = ByteBuffer.allocate(encoder.estimateBufferSize(picture));
			long next = System.currentTimeMillis();
			for (int n = 0; running; n++) {
				if (connected) {
					draw(picture, n);
					out.clear();
					VideoEncoder.EncodedFrame frame = encoder.encodeFrame(picture, out);
					ByteBuffer data = frame.getData();
					byte[] unit = new byte[data.remaining()];
					data.get(unit);
					synchronized (this) {
						if (!running) {
							break;
						}
						listener.OnNALUData(DID, unit, unit.length, unit[4] & 0x1F);
					}
				}
				next += 1000 / FPS;
				long wait = next - System.currentTimeMillis();
				if (wait < 0) {
					next -= wait;
				}
				try {
					Thread.sleep(Math.max(wait, 0));
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		/** JCodec's samples are signed: pixel value - 128. */
		private static void draw(Picture picture, int n) {
			byte[] y = picture.getPlaneData(0);
			for (int row = 0; row < HEIGHT; row++) {
				Arrays.fill(y, row * WIDTH, (row + 1) * WIDTH, (byte) (((row + n * 8) & 0xFF) / 2 - 64));
			}
			int x0 = (n * 24) % (WIDTH - 160), y0 = HEIGHT / 2 - 80;
			for (int row = y0; row < y0 + 160; row++) {
				Arrays.fill(y, row * WIDTH + x0, row * WIDTH + x0 + 160, (byte) 100);
			}
			byte[] u = picture.getPlaneData(1), v = picture.getPlaneData(2);
			Arrays.fill(u, (byte) 0);
			Arrays.fill(v, (byte) 0);
			for (int row = y0 / 2; row < (y0 + 160) / 2; row++) {
				int at = row * WIDTH / 2 + x0 / 2;
				Arrays.fill(u, at, at + 80, (byte) ((n * 5) % 200 - 100));
				Arrays.fill(v, at, at + 80, (byte) (100 - (n * 7) % 200));
			}
		}
	}
}
