/*
 * Runs a system-tray daemon that repeatedly downloads a message-of-the-day page, cuts out the text
 * between its pre tags and the bold headline inside it, and tells the user when that text changes.
 * Only one copy can run at a time, because the constructor binds a fixed local port and keeps it
 * open before it builds the tray menu. main then enters runDeamon, and each pass checks the
 * version files, reads the page, binds the port again if it was lost, and then blinks the icon for
 * about ten minutes. Event handlers set flags in iconStatus and fill three tooltip slots, and
 * drawIcon paints an overlay based on those flags. The update path copies an updater class to the
 * temp directory and runs it as a separate process.
 */
package com.alvovel.MotDViewer;

import com.alvovel.MotDViewer.Frames.FrameManager;

import java.awt.AWTException;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class MotD {

	/**
	 * Each status is stored in iconStatus under its own ordinal, so it appears at most once, and
	 * drawIcon reads these statuses to pick an overlay.
	 */
	public static enum IconStatus {
		newMotd,
		newVersion,
		checking
	}

	// Version-Number
	public static final double currentVersion = 0.29;
	/**
	 * Overwritten by checkVersion with the number read from the server, then compared with
	 * currentVersion.
	 */
	public static double newestVersion = 0.29;
	/**
	 * Overwritten by checkBetaVersion, which runs only when the rzadmin property is set.
	 */
	public static double betaVersion = 0.29;
	public static final String releaseDate = "October 29th, 2011";
	public static final String heLogoName = "HE_Logo_rgb_72.png", mkLogoName = "AndroidAppleIcon256.png", updaterName = "Updater.class", heIconName = "favicon.png", heIconFailName = "favicon_fail.png", heIconNewname = "favicon_new.png";

	// Internal Pathnames
	public static final URL heLogoFile = MotD.class.getResource("/"+heLogoName);
	public static final URL mkLogoFile = MotD.class.getResource("/"+mkLogoName);
	public static final URL updaterFile = MotD.class.getResource("/"+updaterName);
	public static final URL heIconFile = MotD.class.getResource("/"+heIconName);
	public static final URL heIconFailFile = MotD.class.getResource("/"+heIconFailName);
	public static final URL heIconNewFile = MotD.class.getResource("/"+heIconNewname);

	public static final Image heLogo = Toolkit.getDefaultToolkit().getImage(heLogoFile), mkLogo = Toolkit.getDefaultToolkit().getImage(mkLogoFile), heIcon = Toolkit.getDefaultToolkit().getImage(heIconFile), heIconFail = Toolkit.getDefaultToolkit().getImage(heIconFailFile), heIconNew = Toolkit.getDefaultToolkit().getImage(heIconNewFile);

	// Style
	public static final String bodyStyle = "font-size:10px; font-family:Arial";

	// MotD site
	public static final String motdSite = "http://www2.university.example/~info/motd/", motdVersion = motdSite + "viewer/motdViewer.version", motdDownload = motdSite + "viewer/MessageOfTheDay_Viewer.jar", motdFileName = "MessageOfTheDay_Viewer.jar";

	// Beta site
	public static final String motdBetaVersion = "http://tools.example/MotDViewer/version", motdBetaDownload = "http://tools.example/MotDViewer/MessageOfTheDay_Viewer_";

	private MotDHyperlinkListener hyperlinkListener;

	private FrameManager frameManager;

	/**
	 * Binding this port serves as the single-instance lock; update waits on port + 1 and also
	 * passes this value to the updater process.
	 */
	public static final int port = 65443;

	// trayIcon
	private final TrayIcon trayIcon;

	// LookAndFeel
	public static void main(String[] args) throws AlreadyStartedException {
		// The flags parsed from args control Nimbus, update checks, the admin menu and silent
		// start.
		Properties ps = new Properties(args);
		try {
			if (!ps.getProperty("nonimbus").isSet())
				UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			System.err.println("Couldn't set look and feel to nimbus, will use default look and feel.");
		}
		// The hook calls finalize, which ends with Runtime.halt(0), so once cleanup succeeds the
		// JVM stops at once without waiting for any other shutdown hooks.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				if (getCurrentInstance() != null)
					getCurrentInstance().finalize();
			}
		});
		MotD motd = new MotD(ps);
		motd.runDeamon();
	}

	private Properties properties;

	private static MotD currentInstance;
	/**
	 * A concurrent map is used because the daemon loop on the main thread and the menu handlers on
	 * the AWT event thread both change the flags.
	 */
	private ConcurrentHashMap<Integer, IconStatus> iconStatus = new ConcurrentHashMap<Integer, IconStatus>();
	/**
	 * Holds the body from the previous fetch so readStream can spot a change; since it starts
	 * empty, the first fetch longer than 220 characters counts as new.
	 */
	private String motd = new String();
	private String headline = new String();

	/**
	 * failed is true after a failed fetch and false after a successful one, so the failure balloon
	 * appears only once per run of consecutive failures.
	 */
	private boolean runDeamon = true, failed = false;

	/**
	 * Slot 0 holds the new-message notice, slot 1 the time of the last fetch or failure, and slot
	 * 2 the new-version notice.
	 */
	private String[] toolTip = new String[3];

	/**
	 * Stays open for the whole life of the process; closing it releases the single-instance lock.
	 */
	private ServerSocket ss;

	/**
	 * checkInstance runs first, so a second process throws before it touches the tray or replaces
	 * currentInstance.
	 */
	public MotD(Properties ps) throws AlreadyStartedException {
		properties = ps;
		checkInstance();
		currentInstance = this;
		hyperlinkListener = new MotDHyperlinkListener();
		hyperlinkListener.setMotD(this);
		frameManager = new FrameManager(this);
		SystemTray tray = SystemTray.getSystemTray();
		PopupMenu popup = new PopupMenu();
		// Create a popup menu components
		MenuItem showMotD = new MenuItem("Show MotD");
		MenuItem info = new MenuItem("Info");
		MenuItem hta = new MenuItem("Drives and Printers");
		MenuItem update = new MenuItem("Update");
		MenuItem betaUpdate = new MenuItem("Beta Update");
		MenuItem exit = new MenuItem("Exit");
		info.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuItemInfoActionPerformed(e);
			}
		});
		showMotD.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuItemShowMotDActionPerformed(e);
			}
		});
		hta.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuItemHtaActionPerformed(e);
			}
		});
		update.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuItemUpdateActionPerformed(e);
			}
		});
		betaUpdate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuItemBetaUpdateActionPerformed(e);
			}
		});
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				menuItemExitActionPerformed(e);
			}
		});
		popup.add(showMotD);
		popup.addSeparator();
		popup.add(info);
		// Update is left out with noupdates, Drives and Printers appears only if rzntlog.hta sits
		// beside the jar, and Beta Update appears only with rzadmin.
		if (!getProperty(Properties.Defaults.noupdates).isSet())
			popup.add(update);
		if ((new File(getPathOf("rzntlog.hta"))).exists())
			popup.add(hta);
		popup.addSeparator();
		if (getProperty(Properties.Defaults.rzadmin).isSet()) {
			popup.add(betaUpdate);
			popup.addSeparator();
		}
		popup.add(exit);
		trayIcon = new TrayIcon(heIcon, "Motd Viewer", popup);
		// Let the system resize the image if needed
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			@Override
			public void mouseExited(MouseEvent e) {
			}
			@Override
			public void mousePressed(MouseEvent e) {
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				// Only a left-button release opens the message; the popup menu handles the other
				// buttons.
				if (e.getButton() == MouseEvent.BUTTON1)
					trayIconShowMotdMouseReleased(e);
			}
		});
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			// The tray icon is the application's only entry point, so without it the process exits
			// with status 1.
			showException("Failed to add Trayicon", "Couldn't add trayicon to the taskbar, MotDViewer will close.");
			System.exit(1);
		}
	}

	// MenuItems
	private void menuItemInfoActionPerformed(ActionEvent e) {
		frameManager.info.setVisible(true);
	}

	private void menuItemShowMotDActionPerformed(ActionEvent e) {
		frameManager.motd.setVisible(true);
		// Clearing tooltip slot 0 and the newMotd flag stops drawIcon from painting the
		// new-message overlay.
		setToolTip(0, null);
		removeIconStatus(IconStatus.newMotd);

	}

	private void menuItemHtaActionPerformed(ActionEvent e) {
		try {
			// Starts the HTA file with the Windows mshta host; the path is quoted so that spaces
			// in it survive.
			Runtime.getRuntime().exec("mshta \"" + getPathOf("rzntlog.hta") + "\"");
		} catch (IOException ioe) {
			showException("Error", "Couldn't start " + getPathOf("rzntlog.hta"));
		}
	}

	private void menuItemUpdateActionPerformed(ActionEvent e) {
		frameManager.update.setVisible(true);
	}

	private void menuItemBetaUpdateActionPerformed(ActionEvent e) {
		frameManager.betaUpdate.setVisible(true);
	}

	private void menuItemExitActionPerformed(ActionEvent e) {
		System.exit(0);
	}

	private void trayIconShowMotdMouseReleased(MouseEvent e) {
		menuItemShowMotDActionPerformed(new ActionEvent(this, 0, null));
	}

	// EventContainer
	private void readStreamNewMotDAvailable() {
		iconStatus.put(IconStatus.newMotd.ordinal(), IconStatus.newMotd);
		setToolTip(0, "New message of the day is available");
		displayMessage("New message of the day is available", getHeadline(), TrayIcon.MessageType.INFO);
		// A headline that starts with "important", in any letter case, opens the viewer at once
		// instead of only showing a balloon.
		if (getHeadline().toLowerCase().startsWith("important"))
			menuItemShowMotDActionPerformed(new ActionEvent(this, 0, null));
	}

	private void readStreamNoNewMotDAvailable() {
		removeIconStatus(IconStatus.newMotd);
	}

	private void readStreamUpdateFailed() {
		// Records the failure time in the ECT zone using the locale's default date pattern.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("ECT"));
		SimpleDateFormat formater = new SimpleDateFormat();
		setToolTip(1, "Update Failed: " + formater.format(cal.getTime()));
		// readStream sets failed only after this call, so the balloon shows on the first failure
		// of a run and not on the ones that follow.
		if (!failed)
			displayMessage("Update failed.", "Please check your internet connection.", TrayIcon.MessageType.WARNING);
	}

	private void updateNewVersionAvailable() {
		// The release and beta notices share the newVersion flag, so once either one has fired,
		// both return early while the flag is still set.
		if (iconStatus.containsValue(IconStatus.newVersion))
			return;
		iconStatus.put(IconStatus.newVersion.ordinal(), IconStatus.newVersion);
		displayMessage("New version is available", "New version is available: " + newestVersion + "\nPlease check 'Update' for more information!", TrayIcon.MessageType.WARNING);
		setToolTip(2, "New version is available");
	}

	private void updateNewBetaVersionAvailable() {
		if (iconStatus.containsValue(IconStatus.newVersion))
			return;
		iconStatus.put(IconStatus.newVersion.ordinal(), IconStatus.newVersion);
		displayMessage("New beta version is available", "New beta version is available: " + betaVersion + "\nPlease check 'Beta Update' for more information!", TrayIcon.MessageType.WARNING);
		setToolTip(2, "New beta version is available");
	}

	public FrameManager getFrameManager() {
		return frameManager;
	}

	public MotDHyperlinkListener getHyperlinkListener() {
		return hyperlinkListener;
	}

	// Update Task
	public static void update(String url, JProgressBar prg) throws IOException {
		InputStream heLogo = MotD.heLogoFile.openStream();
		InputStream updater = MotD.updaterFile.openStream();
		InputStream heIcon = MotD.heIconFile.openStream();
		System.out.println(mkLogoFile);
		System.out.println(MotD.heLogoFile);
		System.out.println(MotD.updaterFile);
		System.out.println(MotD.heIconFile);

		File tmpFile = new File(System.getProperty("java.io.tmpdir"));
		String tmp = tmpFile.getAbsolutePath() + File.separator;
		File heLogoFile = new File(tmp + heLogoName);
		File updaterFile = new File(tmp + updaterName);
		File heIconFile = new File(tmp + heIconName);
		copy(heLogo, heLogoFile, prg);
		copy(updater, updaterFile, prg);
		copy(heIcon, heIconFile, prg);

		String classpath = tmp + ".";
		System.out.println("classpath=" + classpath);

		String cParam = "";
		// Requires a constructed instance, because it reads that instance's properties.
		if (MotD.getCurrentInstance().getProperty(Properties.Defaults.rzadmin).isSet())
			cParam = "rzadmin";
		String[] command = {
				"java",
				"-classpath",
				classpath,
				updaterName.split(".class")[0],
				url,
				getPathOf("", true),
				"" + MotD.port,
				cParam
		};

		try {
			Process p = Runtime.getRuntime().exec(command);
			// If the updater binds port + 1 within five seconds, waitForPort throws and the catch
			// block exits this process; the exit runs the shutdown hook, which frees the main
			// port.
			waitForPort(MotD.port + 1, 5);
			System.out.println("----- ErrorStream -----");
			// Drains only the bytes already available, so reading the child's streams never
			// blocks.
			while (p.getErrorStream().available() > 0)
				System.out.write(p.getErrorStream().read());
			System.out.println("----- ErrorStream Ende -----");
			System.out.println("----- OutputStream -----");
			while (p.getInputStream().available() > 0)
				System.out.write(p.getInputStream().read());
			System.out.println("----- OutputStream Ende -----");
			// Reached only when port + 1 stayed free for the whole wait, meaning the updater never
			// signalled.
			JOptionPane.showMessageDialog(null, "Could not start Updater, be sure your environment variables are set correctly", "Could not start Updater", JOptionPane.ERROR_MESSAGE);
		} catch (IOException ioe) {
			System.exit(1);
		}
	}

	// Copy-Method
	public static void copy(InputStream fis, File destination, JProgressBar prg) throws FileNotFoundException, IOException {
		FileOutputStream fos = new FileOutputStream(destination);
		try {
			if (prg != null) {
				prg.setValue(0);
				// available() is only an estimate of the bytes that can be read without blocking,
				// so the bar's maximum is an estimate too.
				prg.setMaximum(fis.available());
			}
			while (true) {
				byte[] b = new byte[100];
				int n;
				if ((n = fis.read(b)) == -1)
					break;
				else if (n == 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				fos.write(b, 0, n);
				fos.flush();
				if (prg != null) {
					prg.setValue(prg.getValue() + 1);
					// The value counts chunks, and the maximum is recomputed as chunks so far plus
					// the bytes still available; for example, with 1000 available at first, after
					// one chunk the value is 1 and the maximum is 901.
					prg.setMaximum(fis.available() + prg.getValue());
				}
			}
		} finally {
			fis.close();
			fos.flush();
			fos.close();
		}
	}

	public Property getProperty(String name) {
		return properties.getProperty(name);
	}

	public Property getProperty(Properties.Defaults d) {
		return properties.getProperty(d);
	}

	public void addIconStatus(IconStatus status) {
		// Adding a status that is already present does nothing.
		if (!iconStatus.containsValue(status))
			iconStatus.put(status.ordinal(), status);
	}

	public void removeIconStatus(IconStatus status) {
		// Removes entries through the key-set iterator, which ConcurrentHashMap allows while other
		// threads are changing the map.
		for (Iterator<Integer> it = iconStatus.keySet().iterator(); it.hasNext();)
			if (iconStatus.get(it.next()) == status)
				it.remove();
	}

	/**
	 * Builds a fresh 16×16 image from the base icon. With red true it adds the fail overlay when
	 * newVersion is set, and with red false it adds the new overlay when newMotd is set.
	 * Alternating calls therefore make the icon blink, and with no flags both frames are the plain
	 * icon.
	 */
	public void drawIcon(boolean red) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics graph = image.getGraphics();
		graph.drawImage(heIcon, 0, 0, new ImageObserver() {
			@Override
			public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
				return true;
			}
		});
		if (red && iconStatus.containsValue(IconStatus.newVersion))
			graph.drawImage(heIconFail, 0, 0, new ImageObserver() {
				@Override
				public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
					return true;
				}
			});
		if (!red && iconStatus.containsValue(IconStatus.newMotd))
			graph.drawImage(heIconNew, 0, 0, new ImageObserver() {
				@Override
				public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
					return true;
				}
			});
		trayIcon.setImage(image);
	}

	public static MotD getCurrentInstance() {
		return currentInstance;
	}

	/**
	 * Every second it binds and releases the port, repeating timeout times. It throws as soon as
	 * the port is taken, which callers use as a signal, and returns normally after timeout seconds
	 * if the port stayed free.
	 */
	public static void waitForPort(int port, int timeout) throws IOException {
		for (int i = 0; i < timeout; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			ServerSocket s = new ServerSocket(port);
			s.close();
		}
	};

	public static String getPathOf(String file) {
		return getPathOf(file, false);
	}

	/**
	 * Works out the directory of the running jar from the class resource URL. For example,
	 * "file:/C:/Program%20Files/MotD/MessageOfTheDay_Viewer.jar!/com/…" becomes "C:/Program
	 * Files/MotD/" and then uses backslashes on Windows. Only %20 is decoded.
	 */
	public static String getPathOf(String file, boolean showOwnFile) {
		String path = MotD.class.getResource("").getPath().replace("\\", "/");
		path = path.split("!")[0];
		path = path.replace("%20", " ");
		if (path.startsWith("file:"))
			path = path.split("file:")[1];
		// Drops the leading slash that comes before a drive letter, as in "/C:/…".
		if ((path.charAt(0) == '/') && (path.charAt(2) == ':')) {
			StringBuffer newPath = new StringBuffer();
			for (int i = 1; i < path.length(); i++)
				newPath.append(path.charAt(i));
			path = newPath.toString();
		}
		// Scans backwards copying everything from the last '/' to the start, then reverses the
		// result, leaving the directory with a trailing slash; showOwnFile keeps the jar name.
		if (path.contains(".jar") && !showOwnFile) {
			StringBuffer pathB = new StringBuffer();
			boolean copy = false;
			for (int i = path.length() - 1; i > -1; i--) {
				if (path.charAt(i) == '/')
					copy = true;
				if (copy)
					pathB.append(path.charAt(i));
			}
			path = new String();
			for (int i = pathB.length() - 1; i > -1; i--)
				path += pathB.charAt(i);
		}
		if (System.getProperties().getProperty("os.name").contains("Windows"))
			path = path.replace("/", "\\");
		System.out.println("Path=" + path);
		return (new String(path + file));
	}

	// Daemon
	public void checkInstance() throws AlreadyStartedException {
		// Binding succeeds only when no other process holds the port; otherwise it shows a dialog
		// unless silent is set, then throws.
		try {
			ss = new ServerSocket(MotD.port);
			return;
		} catch (IOException ioe) {
			if (!getProperty(Properties.Defaults.silent).isSet())
				showException("MotDViewer already started", "The MotDViewer is already started!");
			throw new AlreadyStartedException();
		}
	}

	public void runDeamon() {
		// Each pass lasts about ten minutes, 1200 ticks of 500 ms, and alternates the red argument
		// every tick.
		while (runDeamon) {
			if (!getProperty(Properties.Defaults.noupdates).isSet())
				checkVersion();
			if (getProperty(Properties.Defaults.rzadmin).isSet())
				checkBetaVersion();
			readStream();
			try {
				// Binds the lock again if the socket is missing or closed; a failure here is
				// ignored so the loop keeps running.
				if (ss == null)
					checkInstance();
				else if (ss.isClosed())
					checkInstance();
			} catch (AlreadyStartedException e) {
			}

			for (int i = 0; i < 1200; i++) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				drawIcon(i % 2 > 0);
			}
		}
	}

	public void displayMessage(String headline, String text, TrayIcon.MessageType mt) {
		trayIcon.displayMessage(headline, text, mt);
	}

	public InputStream getSiteInputStream(String site) throws MalformedURLException, IOException {
		URL url = new URL(site);
		URLConnection connection = url.openConnection();
		// The server sees this viewer's version and the Java version in the User-Agent header.
		connection.addRequestProperty("User-Agent", "MotDViewer_V" + Double.toString(MotD.currentVersion) + " - Java " + System.getProperty("java.version"));
		return connection.getInputStream();
	}

	/**
	 * Joins the lines with "<br>\n", finds the first "<pre>", and copies characters up to just
	 * before "</pre>". The headline is the text between the first "<b>" and "</b>". For example,
	 * "<pre><b>Important: x</b> body</pre>" gives the headline "Important: x" and the body
	 * "<b>Important: x</b> body". With no "<pre>" at all, both stay empty.
	 */
	public void readStream() {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("ECT"));
		SimpleDateFormat formater = new SimpleDateFormat();
		try {
			Scanner in = new Scanner(getSiteInputStream(motdSite));
			StringBuffer string = new StringBuffer(), motd = new StringBuffer(), headline = new StringBuffer();
			int n;
			boolean appendHeadline = false;
			while (in.hasNextLine()) {
				string.append(in.nextLine() + "<br>\n");
			}
			in.close();
			for (n = 0; n < string.length(); n++)
				if ((string.charAt(n) == '<') && (string.charAt(n + 1) == 'p') && (string.charAt(n + 2) == 'r') && (string.charAt(n + 3) == 'e') && (string.charAt(n + 4) == '>')) {
					n += 5;
					break;
				}
			for (; n < string.length(); n++) {
				if (!appendHeadline && headline.length() == 0 && (string.charAt(n - 3) == '<') && (string.charAt(n - 2) == 'b') && (string.charAt(n - 1) == '>'))
					appendHeadline = true;
				if ((string.charAt(n) == '<') && (string.charAt(n + 1) == '/') && (string.charAt(n + 2) == 'b') && (string.charAt(n + 3) == '>'))
					appendHeadline = false;
				if (appendHeadline)
					headline.append(string.charAt(n));
				motd.append(string.charAt(n));
				if ((string.charAt(n + 1) == '<') && (string.charAt(n + 2) == '/') && (string.charAt(n + 3) == 'p') && (string.charAt(n + 4) == 'r') && (string.charAt(n + 5) == 'e') && (string.charAt(n + 6) == '>'))
					break;
			}
			this.headline = headline.toString();
			String lastMotd = this.motd;
			this.motd = motd.toString();
			// The message counts as new only when it differs from the last fetch and is longer
			// than 220 characters; shorter text clears the flag, and text of exactly 220
			// characters leaves the flag unchanged.
			if (!motd.toString().equals(lastMotd) && (motd.toString().length() > 220))
				readStreamNewMotDAvailable();
			else if (motd.toString().length() < 220)
				readStreamNoNewMotDAvailable();
			// Resetting failed here means the next failure will show a balloon again.
			failed = false;
			setToolTip(1, "Last update: " + formater.format(cal.getTime()));
			System.out.println("...");
			System.out.println(motd);
			System.out.println(headline);
			System.out.println("...");
		} catch (Exception e) {
			System.out.println("--");
			System.out.println(e);
			e.printStackTrace();
			System.out.println("--");
			readStreamUpdateFailed();
			failed = true;
		}
	}

	public void checkBetaVersion() {
		try {
			Scanner in = new Scanner(getSiteInputStream(motdBetaVersion));
			// Reads the first whitespace-separated token as a number; 0.3 is greater than 0.29, so
			// that value would trigger the notice, while any read or parse error is only logged.
			betaVersion = Double.parseDouble(in.next());
			in.close();
			if (betaVersion > MotD.currentVersion)
				updateNewBetaVersionAvailable();
			System.out.println("release update checked " + betaVersion);
		} catch (Exception e) {
			System.err.println("Check for updates failed");
		}
	}

	public void checkVersion() {
		try {
			Scanner in = new Scanner(getSiteInputStream(motdVersion));
			newestVersion = Double.parseDouble(in.next());
			in.close();
			if (newestVersion > MotD.currentVersion)
				updateNewVersionAvailable();
			System.out.println("update checked " + newestVersion);
		} catch (Exception e) {
			System.err.println("Check for updates failed");
		}
	}

	// Getter
	public String getHeadline() {
		return headline;
	}

	public String getValue() {
		return motd;
	}

	// Exception
	public void showException(String exception, String exceptionDescription) {
		JOptionPane.showMessageDialog(null, exceptionDescription, exception, JOptionPane.WARNING_MESSAGE);
	}

	public void setToolTip(int n, String line) {
		// A slot index of 3 or more changes nothing and only rebuilds the tooltip; passing null
		// clears the slot, and the remaining non-null slots are joined with newlines.
		if (n < toolTip.length)
			toolTip[n] = line;

		StringBuffer toolTipLine = new StringBuffer();
		for (int i = 0; i < toolTip.length; i++)
			if (toolTip[i] != null)
				toolTipLine.append(toolTip[i] + "\n");
		trayIcon.setToolTip(toolTipLine.toString());
	}

	@Override
	public void finalize() {
		System.out.println("closing MotD...");
		try {
			System.out.println("finalize WindowManager");
			frameManager.finalize();
			System.out.println("closing Socket");
			if (!ss.isClosed())
				ss.close();
			Runtime.getRuntime().halt(0);
		} catch (IOException ioe) {
			System.err.println(ioe);
		} catch (Throwable ta) {
			System.err.println(ta);
		}
	}
}
