package dvr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.imageio.ImageIO;

/**
 * Stand-in for the DVR, a device that can't be had here: a plain program on loopback that the
 * PlayerCore stand-in talks to.
 *
 * A connection sends "LOGIN user password channel"; the answer is "OK fps width height", or
 * "ERR 3" for a refused login and "ERR -13" for a channel past the count. After OK it sends
 * frames at its fps, each a 4-byte big-endian length and a JPEG: a solid colour per channel with
 * a square marker, no text. "PTZ cmd speed" lines move the marker (9 up, 10 down, 11 left,
 * 12 right), grow or shrink it (6, 5) and lighten or darken it (7, 13 / 8, 14); 0 is stop.
 *
 * Start: java stubs/dvr/DvrStandIn.java PORT USER PASSWORD CHANNELS
 */
public class DvrStandIn implements Closeable
{
	public static final int	FPS		= 10;
	public static final int	WIDTH	= 320;
	public static final int	HEIGHT	= 240;
	private static final int	STEP	= 10;
	
	private final ServerSocket	server;
	private final String		user;
	private final String		password;
	private final int			channels;
	
	static
	{
		System.setProperty("java.awt.headless", "true");
	}
	
	/** Listens on 127.0.0.1; port 0 takes a free one. */
	public DvrStandIn(int port, String user, String password, int channels) throws IOException
	{
		this.user = user;
		this.password = password;
		this.channels = channels;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(this::acceptLoop, "dvr-accept");
		accept.setDaemon(true);
		accept.start();
	}
	
	public int getPort()
	{
		return server.getLocalPort();
	}
	
	@Override
	public void close() throws IOException
	{
		server.close();
	}
	
	private void acceptLoop()
	{
		while (!server.isClosed())
		{
			try
			{
				Socket socket = server.accept();
				Thread t = new Thread(() -> serve(socket), "dvr-client");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}
	
	/** What one connection shows: the marker's place, size and grey level. */
	private static class Picture
	{
		int	x		= WIDTH / 2;
		int	y		= HEIGHT / 2;
		int	size	= 40;
		int	grey	= 200;
		
		synchronized void command(int cmd)
		{
			switch (cmd)
			{
				case 9: y = Math.max(0, y - STEP); break;
				case 10: y = Math.min(HEIGHT, y + STEP); break;
				case 11: x = Math.max(0, x - STEP); break;
				case 12: x = Math.min(WIDTH, x + STEP); break;
				case 6: size = Math.min(HEIGHT, size + STEP); break;
				case 5: size = Math.max(STEP, size - STEP); break;
				case 7: case 13: grey = Math.min(255, grey + 25); break;
				case 8: case 14: grey = Math.max(0, grey - 25); break;
				default: break;
			}
		}
		
		synchronized byte[] jpeg(int channel) throws IOException
		{
			BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((channel * 0.13f) % 1f, 0.8f, 0.6f));
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.setColor(new Color(grey, grey, grey));
			g.fillRect(x - size / 2, y - size / 2, size, size);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpeg", out);
			return out.toByteArray();
		}
	}
	
	private void serve(Socket socket)
	{
		try (Socket s = socket)
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			String[] login = String.valueOf(in.readLine()).split(" ", -1);
			int channel = login.length == 4 ? parse(login[3]) : -1;
			if (login.length != 4 || !login[0].equals("LOGIN") || !login[1].equals(user)
					|| !login[2].equals(password))
			{
				out.writeBytes("ERR 3\n");
				return;
			}
			if (channel < 0 || channel >= channels)
			{
				out.writeBytes("ERR -13\n");
				return;
			}
			out.writeBytes("OK " + FPS + " " + WIDTH + " " + HEIGHT + "\n");
			out.flush();
			Picture picture = new Picture();
			Thread ptz = new Thread(() -> readPtz(in, picture), "dvr-ptz");
			ptz.setDaemon(true);
			ptz.start();
			while (!server.isClosed())
			{
				byte[] frame = picture.jpeg(channel);
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
				Thread.sleep(1000 / FPS);
			}
		}
		catch (IOException | InterruptedException e)
		{
			// the player went away
		}
	}
	
	private static void readPtz(BufferedReader in, Picture picture)
	{
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] part = line.split(" ");
				if (part.length == 3 && part[0].equals("PTZ"))
				{
					picture.command(parse(part[1]));
				}
			}
		}
		catch (IOException e)
		{
			// the player went away
		}
	}
	
	private static int parse(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
	
	public static void main(String[] args) throws Exception
	{
		if (args.length != 4)
		{
			System.err.println("usage: java stubs/dvr/DvrStandIn.java PORT USER PASSWORD CHANNELS");
			System.exit(2);
		}
		new DvrStandIn(Integer.parseInt(args[0]), args[1], args[2], Integer.parseInt(args[3]));
		System.out.println("DVR stand-in on 127.0.0.1:" + args[0] + ", " + args[3] + " channels");
		Thread.currentThread().join();
	}
}
