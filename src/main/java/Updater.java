/*
 * Replaces a viewer jar with a freshly downloaded copy and restarts it, showing progress in a
 * small Swing window. main parses the arguments, init builds the window, and update runs the whole
 * sequence on the calling thread. The sequence waits until the running viewer frees its TCP port,
 * renames the current file to a backup, streams the download into the destination and launches it
 * with "java -jar". The new viewer counts as working only if it binds the port within about five
 * seconds; otherwise restoreBackup puts the old file back. The process exits with 1 on success and
 * -1 on any failure.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class Updater extends JFrame {

  private static final long serialVersionUID = 12L;

  private static final Image heIcon = Toolkit.getDefaultToolkit().getImage(
      Updater.class.getResource("/favicon.png"));
  private static final Image heLogo = Toolkit.getDefaultToolkit().getImage(
      Updater.class.getResource("/HE_Logo_rgb_72.png"));

  private JProgressBar prg = new JProgressBar();
  private JTextArea textAreaNorth = new JTextArea();

  private String source;
  private String old;
  private String destination;
  private String parameter;
  private int port;

  public static void main(String[] args) {
    // The arguments are source URL, destination path, port and an optional fourth value for the
    // viewer; fewer than three ends the process before any window is shown.
    if (args.length < 3) {
      System.err.println("Missing arguments");
      System.err.println("Remember: <source> <destination> <port> <param>");
      System.exit(-1);
    }
    try {
      UIManager
          .setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
    } catch (Exception e) {
      System.err
          .println("Couldn't set look and feel to nimbus, will use default look and feel.");
    }
    String source = args[0];
    String destination = args[1];
    int port = Integer.parseInt(args[2]);
    // When no fourth argument is given this empty string is still passed to the restarted viewer
    // as an extra argument.
    String param = new String();
    if (args.length > 3) {
      param = args[3];
    }
    Updater u = new Updater(source, destination, param, port);
    u.init();
    u.update();
  }

  public Updater(String source, String destination, String parameter, int port) {
    super("MotdViewer - Updater");
    this.source = source;
    this.destination = destination;
    // The backup sits next to the destination, so "viewer.jar" is backed up as
    // "viewer.jar.backup".
    this.old = destination + ".backup";
    this.parameter = parameter;
    this.port = port;
    System.out.println("Initialized Updater");
    System.out.println("Build 12");
    System.out.println();
  }

  public void init() {
    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    this.setIconImage(heIcon);
    this.setPreferredSize(new Dimension(500, 270));
    this.setResizable(true);
    // Centers on screen from the preferred size, since the frame is not packed yet; a 1920x1080
    // screen gives (710, 405).
    this.setLocation(
        (Toolkit.getDefaultToolkit().getScreenSize().width - this
            .getPreferredSize().width) / 2,
        (Toolkit.getDefaultToolkit().getScreenSize().height - this
            .getPreferredSize().height) / 2);

    // Hint 0 is Image.SCALE_DEFAULT; the logo is scaled to fit inside the 250x70 label.
    ImageIcon heLogo = new ImageIcon(new ImageIcon(Updater.heLogo).getImage()
        .getScaledInstance(248, 57, 0));

    JLabel labelHS = new JLabel(heLogo);
    labelHS.setPreferredSize(new Dimension(250, 70));

    JTextArea textAreaSouth = new JTextArea();
    textAreaSouth.setEditable(false);
    textAreaSouth.setBorder(null);
    textAreaSouth.setOpaque(false);
    textAreaSouth.setBackground(new Color(0, 0, 0, 0));

    this.textAreaNorth.setEditable(false);
    this.textAreaNorth.setBorder(null);
    this.textAreaNorth.setOpaque(false);
    this.textAreaNorth.setBackground(new Color(0, 0, 0, 0));

    this.setStatus(new String());
    textAreaSouth
        .setText("\nAll rights reserved by Alex Sample\n   contributor Jordan Example\n");

    JLabel center = new JLabel();
    center.setLayout(new BorderLayout());
    center.add(this.textAreaNorth, BorderLayout.NORTH);
    center.add(this.prg, BorderLayout.CENTER);
    center.add(textAreaSouth, BorderLayout.SOUTH);

    this.add(labelHS, BorderLayout.NORTH);
    this.add(center, BorderLayout.CENTER);
    this.pack();

    this.setVisible(true);
  }

  /**
   * The north text area shows only the latest status; each call replaces the previous text.
   */
  public void setStatus(String status) {
    String s = String.format("\n\nMessage of the day Viewer Updater\n%s ... \n",
        status);
    this.textAreaNorth.setText(s);
  }

  public void update() {
    try {
      // The socket on port+1 is held for the whole wait and closed only once the viewer's port is
      // free; if it cannot be bound, the IOException goes to the outer handler.
      ServerSocket ss = new ServerSocket(this.port + 1);
      // Wait until the running viewer has released its port
      while (true) {
        try {
          setStatus("Waiting for opened MotDViewer");
          // Binding succeeds only after the old viewer has released the port; until then the loop
          // retries every 100 ms with no time limit.
          ServerSocket s = new ServerSocket(this.port);
          s.close();
          ss.close();
        } catch (Exception e) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e1) {
          }
          continue;
        }
        break;
      }
      setStatus("Backuping old Viewer");
      // The result of renameTo is only printed, so the update goes on even when there was nothing
      // to back up.
      System.out.println("backup=" + this.old + ";ok="
          + new File(this.destination).renameTo(new File(this.old)));
      setStatus("Initialize download");
      File f = new File(this.destination);
      f.createNewFile();
      f.setExecutable(true, false);
      f.setReadable(true, false);
      URL url = new URL(this.source);
      URLConnection connection = url.openConnection();
      connection.addRequestProperty("User-Agent",
          "MotDViewerUpdater_Build12 - Java "
              + System.getProperty("java.version"));
      InputStream is = connection.getInputStream();
      // The bar's maximum is the declared Content-Length, and each chunk read adds its byte count
      // to the bar.
      prg.setMaximum(connection.getContentLength());
      prg.setMinimum(0);
      prg.setValue(0);
      setStatus("Downloading");
      FileOutputStream fos = new FileOutputStream(this.destination);
      try {
        while (true) {
          int size = 100;
          // Reads at most 100 bytes, or fewer when less is buffered: with 30 bytes available the
          // buffer is 30. With 0 available it is 1 byte, so read blocks until data or end of
          // stream.
          if (size > is.available()) {
            size = Math.max(is.available(), 1);
          }
          byte[] b = new byte[size];
          int n = is.read(b);
          if (n == -1) {
            break;
          } else if (n == 0) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
            }
          }
          fos.write(b, 0, n);
          fos.flush();
          prg.setValue(prg.getValue() + n);

        }
      } finally {
        fos.close();
        is.close();
      }

      setStatus("Starting MotDViewer");
      // The viewer is started with the same java command and the destination path, so the new jar
      // replaces the old one in place.
      String[] startparam = new String[] { "java", "-jar", this.destination,
          this.parameter };
      Process p = Runtime.getRuntime().exec(startparam);
      setStatus("Checking functionality");
      try {
        // Throws once the new viewer occupies the port; getting past it means the viewer failed to start
        waitForPort(this.port, 5);
        // Reaching this line means the port stayed free for every check, so the download is rolled
        // back and whatever the child process has already written is copied to stdout for
        // diagnosis.
        restoreBackup(null);
        System.out.println("----- ErrorStream -----");
        while (p.getErrorStream().available() > 0) {
          System.out.write(p.getErrorStream().read());
        }
        System.out.println("----- ErrorStream End -----");
        System.out.println("----- OutputStream -----");
        while (p.getInputStream().available() > 0) {
          System.out.write(p.getInputStream().read());
        }

        System.out.println("----- OutputStream End -----");
        System.exit(-1);
      } catch (IOException ioe) {
        JOptionPane.showMessageDialog(null,
            "Update was successfully",
            "Congratulation, the Update was successfully",
            JOptionPane.INFORMATION_MESSAGE);
        setStatus("Cleaning up");
        new File(this.old).delete();
        System.exit(1);
      }
    } catch (MalformedURLException mue) {
      restoreBackup(mue.toString());
      System.exit(-1);
    } catch (IOException ioe) {
      restoreBackup(ioe.toString());
      System.exit(-1);
    }
  }

  /**
   * Sleeps one second before each attempt and returns normally only if the port could be bound on
   * every attempt; the first failed bind throws. With timeout 5 the check takes about five
   * seconds.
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
  }

  public void restoreBackup(String exception) {
    // A null message becomes empty so the dialog does not show the word "null".
    if (exception == null) {
      exception = new String();
    }
    setStatus("Update failed, restore old viewer");
    // The destination is deleted first so the backup can be renamed onto its name.
    new File(this.destination).delete();
    new File(this.old).renameTo(new File(this.destination));
    JOptionPane
        .showMessageDialog(
            null,
            "Update Failed! Old viewer was restored.\n"
                + exception
                + "\nPlease Note: The Viewer won't start automatically, you have to start the Viewer on your own.",
            "Update Failed", JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Builds a path to a file that sits beside the jar or class folder holding this class, in the
   * separator style of the current OS.
   */
  public static String getPathOf(String file) {
    String path = Updater.class.getResource("").getPath()
        .replace("\\", "/");
    // A jar resource path such as "file:/C:/apps/v.jar!/" becomes "file:/C:/apps/v.jar"; the next
    // steps decode spaces and drop the "file:" prefix.
    path = path.split("!")[0];
    path = path.replace("%20", " ");
    if (path.startsWith("file:")) {
      path = path.split("file:")[1];
    }
    // Removes the slash before a drive letter, turning "/C:/apps/v.jar" into "C:/apps/v.jar"; the
    // path must have at least three characters here.
    if (path.charAt(0) == '/' && path.charAt(2) == ':') {
      StringBuffer newPath = new StringBuffer();
      for (int i = 1; i < path.length(); i++) {
        newPath.append(path.charAt(i));
      }
      path = newPath.toString();
    }
    if (path.contains(".jar")) {
      StringBuffer pathB = new StringBuffer();
      boolean copy = false;
      // Collects characters backwards starting at the last '/', and the next loop reverses them,
      // so "C:/apps/v.jar" becomes "C:/apps/" with its trailing slash.
      for (int i = path.length() - 1; i > -1; i--) {
        if (path.charAt(i) == '/') {
          copy = true;
        }
        if (copy) {
          pathB.append(path.charAt(i));
        }
      }
      path = new String();
      for (int i = pathB.length() - 1; i > -1; i--) {
        path += pathB.charAt(i);
      }
    }
    if (System.getProperties().getProperty("os.name").contains("Windows")) {
      path = path.replace("/", "\\");
    }
    System.out.println("Path=" + path);
    // Appends the name directly, relying on the trailing separator: "C:\apps\" plus "x.txt" gives
    // "C:\apps\x.txt" on Windows.
    return new String(path + file);

  }

}
