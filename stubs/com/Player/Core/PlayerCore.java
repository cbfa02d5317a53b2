package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.Player.Source.TMp4FileInfo;
import com.Player.Source.Utility.Owsp_DATE;
import com.Player.Source.Utility.Owsp_TIME;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the camera SDK's player, which can't be had here. It plays the stream of the DVR
 * stand-in (stubs/dvr/DvrStandIn.java) for the live types (0 to 16), and the recordings it writes
 * itself for the file type (103).
 *
 * States, as AcMain.GetDescription reads them: 0 ready, 4 connecting, 5 connected, 1 playing,
 * 2 stopped, 3 connect fail (or the DVR's ERR code), -10 no data, 6 paused, -15 end of file.
 *
 * A recording (".mp4") is this stand-in's own format, not MP4: the line
 * "DVRPAD-STANDIN-RECORDING", then fps, width and height as 4-byte big-endian ints, then the
 * frames as received, each a 4-byte length and a JPEG.
 */
public class PlayerCore
{
	private static final String	MAGIC			= "DVRPAD-STANDIN-RECORDING\n";
	private static final int	FILE_TYPE		= 100;
	private static final int	TIMEOUT_MS		= 5000;
	
	public boolean				IsPausing		= false;
	
	private final int			type;
	private final Handler		main			= new Handler(Looper.getMainLooper());
	private String				address;
	private int					port;
	private String				userName;
	private String				password;
	private volatile int		state			= 0;
	private volatile Session	session;
	private String				albumPath;
	private String				videoPath;
	private volatile boolean	snapPicture;
	private DataOutputStream	record;
	private volatile int		playFps;
	private volatile int		frameIndex;
	
	public PlayerCore(Context context, int type)
	{
		this.type = type;
	}
	
	/** For a recording, address is the file name. */
	public void InitParam(String address, int port, String userName, String password, int mediaStreamType)
	{
		this.address = address;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}
	
	/** Starts a new session in a thread of its own, stopping the one before. */
	public void Play(int channel, ImageView view)
	{
		Stop();
		Session s = new Session(channel, view);
		session = s;
		state = 4;
		IsPausing = false;
		s.start();
	}
	
	public void Stop()
	{
		Session s = session;
		session = null;
		if (s != null)
		{
			s.close();
		}
		SetSnapVideo(false);
		IsPausing = false;
		state = 2;
	}
	
	public int GetPlayerState()
	{
		return state;
	}
	
	public void CloseAudio()
	{
		// the stand-in stream has no audio
	}
	
	public void SetPlayModel(int model)
	{
		// the stand-in stream has one mode
	}
	
	public void SetAutoCheckParser(boolean check)
	{
		// the stand-in stream has one parser
	}
	
	public void SetAlbumPath(String path)
	{
		albumPath = path;
	}
	
	/** The next frame's JPEG goes to a new file in the album folder. */
	public void SetSnapPicture(boolean snap)
	{
		snapPicture = snap;
	}
	
	public void SetVideoPath(String path)
	{
		videoPath = path;
	}
	
	/** Starts recording the stream into a new file of the video folder, or ends it. */
	public synchronized void SetSnapVideo(boolean snap)
	{
		try
		{
			if (snap && record == null && session != null && session.fps > 0)
			{
				new File(videoPath).mkdirs();
				DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(videoPath, fileName(".mp4"))));
				out.writeBytes(MAGIC);
				out.writeInt(session.fps);
				out.writeInt(session.width);
				out.writeInt(session.height);
				record = out;
			}
			else if (!snap && record != null)
			{
				record.close();
				record = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			record = null;
		}
	}
	
	public synchronized boolean GetIsSnapVideo()
	{
		return record != null;
	}
	
	/** Sends "PTZ cmd speed" to the DVR while connected. */
	public void SetPtz(int cmd, int speed)
	{
		Session s = session;
		if (s != null)
		{
			s.send("PTZ " + cmd + " " + speed + "\n");
		}
	}
	
	public void ControlMp4PlaySpeed(int fps)
	{
		playFps = fps;
	}
	
	public void Pause()
	{
		IsPausing = true;
		state = 6;
	}
	
	public void Resume()
	{
		IsPausing = false;
		if (state == 6)
		{
			state = 1;
		}
	}
	
	/** The recording's position in seconds. */
	public int GetCurrentPlayTime()
	{
		Session s = session;
		return s == null || s.fps <= 0 ? 0 : frameIndex / s.fps;
	}
	
	public void SetCurrentPlayTime(int seconds)
	{
		Session s = session;
		if (s != null && s.fps > 0)
		{
			frameIndex = seconds * s.fps;
		}
	}
	
	/** Jumps to the second given; a file has no date, so its time is counted from its start. */
	public void SeekVideoFile(Owsp_DATE date, Owsp_TIME time, int seconds)
	{
		SetCurrentPlayTime(time.m_hour * 3600 + time.m_minute * 60 + time.m_second + seconds);
	}
	
	/** fps, length in milliseconds and size of a recording; null where it is not one. */
	public TMp4FileInfo GetMp4FileInfo(String fileName)
	{
		try
		{
			List<byte[]> frames = new ArrayList<byte[]>();
			int[] header = readRecording(fileName, frames);
			TMp4FileInfo info = new TMp4FileInfo();
			info.fps = header[0];
			info.width = header[1];
			info.height = header[2];
			info.totaltime = frames.size() * 1000 / header[0];
			return info;
		}
		catch (IOException e)
		{
			return null;
		}
	}
	
	private static int[] readRecording(String fileName, List<byte[]> frames) throws IOException
	{
		try (DataInputStream in = new DataInputStream(new FileInputStream(fileName)))
		{
			byte[] magic = new byte[MAGIC.length()];
			in.readFully(magic);
			int[] header = { in.readInt(), in.readInt(), in.readInt() };
			if (!new String(magic, "US-ASCII").equals(MAGIC) || header[0] <= 0)
			{
				throw new IOException("not a recording of the stand-in: " + fileName);
			}
			while (true)
			{
				int length;
				try
				{
					length = in.readInt();
				}
				catch (EOFException end)
				{
					return header;
				}
				byte[] frame = new byte[length];
				in.readFully(frame);
				frames.add(frame);
			}
		}
	}
	
	private static String fileName(String ext)
	{
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(new Date()) + ext;
	}
	
	/** What one Play does, until Stop or the end. */
	private class Session extends Thread
	{
		private final int			channel;
		private final ImageView		view;
		private volatile boolean	closed;
		private Socket				socket;
		private OutputStream		out;
		volatile int				fps, width, height;
		
		Session(int channel, ImageView view)
		{
			this.channel = channel;
			this.view = view;
			setDaemon(true);
		}
		
		private void setState(int s)
		{
			if (!closed)
			{
				state = s;
			}
		}
		
		@Override
		public void run()
		{
			if (type >= FILE_TYPE)
			{
				playFile();
			}
			else
			{
				playLive();
			}
		}
		
		private void playLive()
		{
			DataInputStream in;
			try
			{
				synchronized (this)
				{
					if (closed)
						return;
					socket = new Socket();
				}
				socket.connect(new InetSocketAddress(address, port), TIMEOUT_MS);
				socket.setSoTimeout(TIMEOUT_MS);
				in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				send("LOGIN " + userName + " " + password + " " + channel + "\n");
				StringBuilder line = new StringBuilder();
				for (int c = in.read(); c != '\n'; c = in.read())
				{
					if (c < 0)
						throw new EOFException();
					line.append((char) c);
				}
				String[] answer = line.toString().split(" ");
				if (answer.length == 4 && answer[0].equals("OK"))
				{
					width = Integer.parseInt(answer[2]);
					height = Integer.parseInt(answer[3]);
					fps = Integer.parseInt(answer[1]);
					setState(5);
				}
				else
				{
					setState(answer.length == 2 && answer[0].equals("ERR") ? Integer.parseInt(answer[1]) : 3);
					close();
					return;
				}
			}
			catch (IOException | RuntimeException e)
			{
				setState(3);
				close();
				return;
			}
			try
			{
				while (!closed)
				{
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					received(frame);
					setState(1);
				}
			}
			catch (IOException e)
			{
				setState(-10);
				close();
			}
		}
		
		private void playFile()
		{
			List<byte[]> frames = new ArrayList<byte[]>();
			try
			{
				int[] header = readRecording(address, frames);
				width = header[1];
				height = header[2];
				playFps = header[0];
				fps = header[0];
			}
			catch (IOException e)
			{
				setState(3);
				return;
			}
			frameIndex = 0;
			setState(1);
			while (!closed)
			{
				if (state == 6)
				{
					pause(50);
					continue;
				}
				int i = frameIndex;
				if (i >= frames.size())
				{
					setState(-15);
					return;
				}
				received(frames.get(i));
				if (frameIndex == i)
				{
					frameIndex = i + 1;
				}
				pause(1000 / Math.max(1, playFps));
			}
		}
		
		private void pause(long ms)
		{
			try
			{
				Thread.sleep(ms);
			}
			catch (InterruptedException e)
			{
				closed = true;
			}
		}
		
		/** Shows a frame, and keeps it where a snapshot or a recording asks for it. */
		private void received(byte[] frame)
		{
			if (snapPicture)
			{
				snapPicture = false;
				new File(albumPath).mkdirs();
				try (FileOutputStream f = new FileOutputStream(new File(albumPath, fileName(".jpeg"))))
				{
					f.write(frame);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			synchronized (PlayerCore.this)
			{
				if (record != null && session == this)
				{
					try
					{
						record.writeInt(frame.length);
						record.write(frame);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			final Bitmap bmp = BitmapFactory.decodeByteArray(frame, 0, frame.length);
			main.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!closed && bmp != null)
					{
						view.setImageBitmap(bmp);
					}
				}
			});
		}
		
		synchronized void send(String line)
		{
			try
			{
				if (out != null)
				{
					out.write(line.getBytes("UTF-8"));
					out.flush();
				}
			}
			catch (IOException e)
			{
				// the stream's end shows in the reading thread
			}
		}
		
		void close()
		{
			closed = true;
			interrupt();
			synchronized (this)
			{
				try
				{
					if (socket != null)
					{
						socket.close();
					}
				}
				catch (IOException e)
				{
					// already closed
				}
			}
		}
	}
}
