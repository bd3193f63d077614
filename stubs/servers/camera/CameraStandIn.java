/*
 * STAND-IN: the dash camera. The camera is a device that these machines lack, so this small
 * server on this machine plays its part: it answers the HTTP commands and file requests that the
 * app sends (NVT `/?custom=1&cmd=N`), and writes notify messages to the app's socket (port 3333),
 * from its own state and from a folder that stands for its memory card.
 *
 * The folder is the card's root ("A:\"): files under it are listed with FPATH "A:\<path>", files
 * in a folder named RO are locked, files under MOVIE_VIEW are previews, files under PHOTO\EMR are
 * the one-key photos, and NAME.THM beside a video is that video's thumbnail.
 *
 * It also answers a HiSi camera's CGI requests (/cgi-bin/hisnet/NAME.cgi, replies of key="value"
 * lines, "Success" or SvrFuncResult="-0001") from the same state and card: its folders norm, emr
 * and photo are the card's MOVIE, MOVIE/RO and PHOTO folders; and it sends its recording events
 * as JSON (arg1, arg2, eventid) to the app's HiSi message port (9002).
 *
 * Start it by itself: java stubs/servers/camera/CameraStandIn.java CARD_FOLDER [HTTP_PORT]
 * then run the app with -Dtrendvision.camera=127.0.0.1:HTTP_PORT.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn {
    public static final String DEFAULT_VERSION = "TVDASH_1.0";
    /** The port on which the app's LuHisiMessageService takes HiSi events. */
    public static final int HISI_MESSAGE_PORT = 9002;
    private static final String[] HISI_GSENSOR = {"OFF", "LOW", "MIDDLE", "HIGH"};
    private static final String[] HISI_SPLIT_TIME = {"1MIN", "3MIN", "5MIN"};

    /** Setting commands that 3014 reports, with the value each has after a reset. */
    private static final int[][] DEFAULT_SETTINGS = {
            {1002, 0}, {2002, 0}, {2003, 1}, {2004, 1}, {2005, 6}, {2006, 0}, {2007, 1},
            {2008, 1}, {2011, 2}, {3008, 0}, {3028, 0}};

    private final File card;
    private final int httpPort;
    private final int notifyPort;
    private HttpServer http;
    private ServerSocket notifyServer;
    private final List<Socket> notifyClients = new CopyOnWriteArrayList<>();

    // The camera's state, public so that a run can read and change it as a user at the camera would.
    public final Map<Integer, Integer> settings = new TreeMap<>();
    public volatile boolean cardInserted;
    public volatile long totalBytes;
    public volatile boolean recording;
    public volatile long recordStartMillis;
    public volatile int mode;
    public volatile int batteryLevel;
    public volatile String version;
    public volatile String ssid;
    public volatile String password;
    public volatile String pendingSsid;
    public volatile String pendingPassword;
    public volatile String date;
    public volatile String time;
    public volatile boolean answering = true;
    /** The HTTP requests taken so far, answered or not. */
    public final java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();

    public CameraStandIn(File card, int httpPort, int notifyPort) {
        this.card = card;
        this.httpPort = httpPort;
        this.notifyPort = notifyPort;
        reset();
    }

    public static void main(String[] args) throws Exception {
        File card = new File(args.length > 0 ? args[0] : "card");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8254;
        new CameraStandIn(card, port, 3333).start();
        System.out.println("camera stand-in on 127.0.0.1:" + port + ", notify port 3333, card " + card.getAbsolutePath());
    }

    /** Puts the camera back as it leaves the factory (the card's files stay). */
    public synchronized void reset() {
        settings.clear();
        for (int[] s : DEFAULT_SETTINGS) {
            settings.put(s[0], s[1]);
        }
        cardInserted = true;
        totalBytes = 32L * 1024 * 1024 * 1024;
        recording = false;
        mode = 1;
        batteryLevel = 0;
        version = DEFAULT_VERSION;
        ssid = "TVConnect_CAM";
        password = "12345678";
        pendingSsid = null;
        pendingPassword = null;
        date = null;
        time = null;
        answering = true;
    }

    public void start() throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 50);
        http.createContext("/", this::handle);
        http.start();
        notifyServer = new ServerSocket();
        notifyServer.setReuseAddress(true);
        notifyServer.bind(new InetSocketAddress(local, notifyPort));
        Thread accept = new Thread(() -> {
            while (!notifyServer.isClosed()) {
                try {
                    notifyClients.add(notifyServer.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "camera-notify");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        notifyAll(6);
        http.stop(0);
        try {
            notifyServer.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket s : notifyClients) {
            close(s);
        }
        notifyClients.clear();
    }

    public File cardFolder() {
        return card;
    }

    public int notifyClientCount() {
        return notifyClients.size();
    }

    /** Writes one notify message with this status to every connected app. */
    public void notifyAll(int status) {
        byte[] msg = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n<Status>"
                + status + "</Status>\n</Function>").getBytes(StandardCharsets.UTF_8);
        for (Socket s : notifyClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(msg);
                out.flush();
            } catch (IOException e) {
                notifyClients.remove(s);
                close(s);
            }
        }
        try {
            Thread.sleep(100); // one message per read on the app's side
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts or stops recording as the camera's own button does; returns the command status. */
    public synchronized int setRecording(boolean on) {
        if (on) {
            int cardStatus = cardStatus();
            if (cardStatus != 0) {
                if (cardStatus == -11) {
                    notifyAll(-11);
                }
                return cardStatus;
            }
        }
        if (recording != on) {
            recording = on;
            recordStartMillis = System.currentTimeMillis();
            notifyAll(on ? 1 : 2);
            hisiEvent("0", "NORM_REC", on ? "STATEMNG_START" : "STATEMNG_STOP");
        }
        return 0;
    }

    /** 0 when the card can take files, -26 without a card, -11 when it is full. */
    public int cardStatus() {
        if (!cardInserted || !card.isDirectory()) {
            return -26;
        }
        return usedBytes() >= totalBytes ? -11 : 0;
    }

    public long usedBytes() {
        long used = 0;
        for (File f : files(card)) {
            used += f.length();
        }
        return used;
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        try {
            if (!answering) {
                ex.close(); // a camera that does not answer
                return;
            }
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                receiveFirmware(ex);
                return;
            }
            if (path.startsWith("/cgi-bin/hisnet/") && path.endsWith(".cgi")) {
                String name = path.substring(16, path.length() - 4);
                reply(ex, 200, "text/plain", hisi(name, hisiParams(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (q.containsKey("cmd") && ("/".equals(path) || path.endsWith("/test.htm"))) {
                reply(ex, 200, "text/xml", command(Integer.parseInt(q.get("cmd")), q.get("par"), q.get("str")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File f = fileAt(path);
            if (f == null || !f.isFile()) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else if ("4001".equals(q.get("cmd"))) {
                byte[] thumb = thumbnail(f);
                reply(ex, thumb == null ? 404 : 200, "image/jpeg", thumb == null ? new byte[0] : thumb);
            } else {
                reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The NVT command set: each reply is a Function with Cmd, Status and a Value or String. */
    synchronized String command(int cmd, String par, String str) {
        switch (cmd) {
            case 3012:
                return status(cmd, 0, "<String>" + version + "</String>");
            case 3029:
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<SSID>" + ssid
                        + "</SSID>\n<PASSPHRASE>" + password + "</PASSPHRASE>\n</LIST>";
            case 3014: {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n");
                for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
                    sb.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
                }
                return sb.append("</Function>").toString();
            }
            case 2001:
                return status(cmd, setRecording("1".equals(par)), "");
            case 2016:
                return status(cmd, 0, value(recordSeconds()));
            case 8105:
                return status(cmd, 0, value(recording ? 2 : 0));
            case 8104:
                return status(cmd, 0, value(cycleSeconds()));
            case 3001: {
                int cardStatus = cardStatus();
                if (cardStatus != 0) {
                    return status(cmd, cardStatus, "");
                }
                mode = Integer.parseInt(par);
                return status(cmd, 0, "");
            }
            case 1001:
                return mode == 0 ? capture(cmd) : status(cmd, -1, "");
            case 2017:
                return recording ? capture(cmd) : status(cmd, -1, "");
            case 3015:
                return fileList();
            case 4003:
                return status(cmd, delete(str), "");
            case 3010:
                for (File f : files(card)) {
                    f.delete();
                }
                return status(cmd, cardInserted ? 0 : -26, "");
            case 3011: {
                String v = version;
                reset();
                version = v;
                return status(cmd, 0, "");
            }
            case 8106:
                return status(cmd, 0, value(cardInserted ? totalBytes : 0));
            case 3017:
                return status(cmd, 0, value(cardInserted ? Math.max(0, totalBytes - usedBytes()) : 0));
            case 3019:
                return status(cmd, 0, value(batteryLevel));
            case 3003:
                pendingSsid = str;
                return status(cmd, 0, "");
            case 3004:
                pendingPassword = str;
                return status(cmd, 0, "");
            case 3018:
                if (pendingSsid != null) {
                    ssid = pendingSsid;
                }
                if (pendingPassword != null) {
                    password = pendingPassword;
                }
                pendingSsid = null;
                pendingPassword = null;
                return status(cmd, 0, "");
            case 3005:
                date = str;
                return status(cmd, 0, "");
            case 3006:
                time = str;
                return status(cmd, 0, "");
            case 3028:
                settings.put(cmd, (settings.get(cmd) + 1) % 3);
                return status(cmd, 0, "");
            case 2019:
                return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<MovieLiveViewLink>rtsp://127.0.0.1/xxx.mov</MovieLiveViewLink>\n</LIST>";
            case 8118:
                return status(cmd, 0, "<String>EMR</String>");
            case 3013:
                return status(cmd, updateFirmware(), "");
            case 8113:
            case 2015:
            case 8101:
                return status(cmd, 0, "");
            default:
                if (par != null && settings.containsKey(cmd)) {
                    settings.put(cmd, Integer.parseInt(par));
                    return status(cmd, 0, "");
                }
                return status(cmd, -256, "");
        }
    }

    /** Sends one HiSi event to the app's message port; nothing happens when no app listens. */
    public void hisiEvent(String arg1, String arg2, String eventid) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), HISI_MESSAGE_PORT), 300);
            s.getOutputStream().write(("{\"arg1\":\"" + arg1 + "\",\"arg2\":\"" + arg2 + "\",\"eventid\":\"" + eventid + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // no HiSi app listening
        }
    }

    /** The HiSi CGI set, on the same state as the NVT commands. */
    synchronized String hisi(String name, Map<String, String> p) {
        switch (name) {
            case "getdeviceattr":
                return kv("model", "TVDASH", "type", "dashcam", "softversion", version);
            case "getsdstatus":
            case "sdcommand":
                if ("sdcommand".equals(name) && cardInserted) {
                    for (File f : files(card)) {
                        f.delete();
                    }
                }
                if (!cardInserted) {
                    return kv("sdstatus", "0");
                }
                return kv("sdstatus", "1", "sdtotalspace", String.valueOf(totalBytes >> 20),
                        "sdfreespace", String.valueOf(Math.max(0, totalBytes - usedBytes()) >> 20));
            case "getcamparam":
                if ("WDR".equals(p.get("type"))) {
                    return kv("value", settings.get(2004) == 1 ? "ON" : "OFF");
                }
                if ("Rec_Split_Time".equals(p.get("type"))) {
                    return kv("value", HISI_SPLIT_TIME[settings.get(2003)]);
                }
                return failure(-1);
            case "setcamparam":
                if ("WDR".equals(p.get("type"))) {
                    settings.put(2004, "ON".equals(p.get("value")) ? 1 : 0);
                    return "Success";
                }
                return setIndex(2003, HISI_SPLIT_TIME, "Rec_Split_Time".equals(p.get("type")) ? p.get("value") : null);
            case "getcamparamcapability":
                return "Rec_Split_Time".equals(p.get("type")) ? kv("capability", String.join(",", HISI_SPLIT_TIME)) : failure(-1);
            case "getcommparamcapability":
                return "GSR_SENSITIVITY".equals(p.get("type")) ? kv("capability", String.join(",", HISI_GSENSOR)) : failure(-1);
            case "getcommparam":
                return "GSR_SENSITIVITY".equals(p.get("type")) ? kv("value", HISI_GSENSOR[settings.get(2011)]) : failure(-1);
            case "setcommparam":
                return setIndex(2011, HISI_GSENSOR, "GSR_SENSITIVITY".equals(p.get("type")) ? p.get("value") : null);
            case "getworkstate":
                return kv("workmode", "NORM_REC", "running", String.valueOf(recording));
            case "workmodecmd": {
                int status = setRecording("start".equals(p.get("cmd")));
                return status == 0 ? "Success" : failure(status);
            }
            case "getbatterycapacity":
                return kv("capacity", String.valueOf(new int[] {100, 70, 40, 20, 5, 100}[batteryLevel]),
                        "charge", batteryLevel == 5 ? "1" : "0", "ac", batteryLevel == 5 ? "1" : "0");
            case "getdirfilecount":
                return kv("count", String.valueOf(hisiDir(p.get("dir")).size()));
            case "getdirfilelist": {
                List<File> dir = hisiDir(p.get("dir"));
                StringBuilder sb = new StringBuilder();
                for (int i = Integer.parseInt(p.get("start")); i <= Integer.parseInt(p.get("end")) && i < dir.size(); i++) {
                    sb.append(fpath(dir.get(i)).substring(3).replace('\\', '/')).append(';');
                }
                return sb.toString();
            }
            case "getfileinfo": {
                File f = fileAt("/" + p.get("name"));
                if (f == null || !f.isFile()) {
                    return failure(-1);
                }
                return kv("path", p.get("name"), "size", String.valueOf(f.length()),
                        "time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified())));
            }
            case "deletefile": {
                File f = fileAt("/" + p.get("name"));
                return f != null && f.isFile() && !f.getParentFile().getName().equals("RO") && f.delete() ? "Success" : failure(-1);
            }
            case "getpreviewcamid":
                return kv("previewcamid", String.valueOf(settings.get(3028) % 2));
            case "getcamchnl":
                return kv("camchnl", p.get("camid"));
            case "voswitch":
                settings.put(3028, (settings.get(3028) + 1) % 2);
                return "Success";
            case "setsystime": {
                String t = p.get("time");
                date = t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6, 8);
                time = t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14);
                return "Success";
            }
            case "client":
                return "Success";
            default:
                return failure(-1);
        }
    }

    private String setIndex(int cmd, String[] options, String value) {
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                settings.put(cmd, i);
                return "Success";
            }
        }
        return failure(-1);
    }

    /** Files of a HiSi folder: norm, emr (locked) or photo. */
    private List<File> hisiDir(String dir) {
        List<File> out = new ArrayList<>();
        File folder = new File(card, "emr".equals(dir) ? "CARDV/MOVIE/RO" : "photo".equals(dir) ? "CARDV/PHOTO" : "CARDV/MOVIE");
        File[] list = folder.listFiles();
        for (File f : list == null ? new File[0] : list) {
            if (f.isFile() && !f.getName().toUpperCase().endsWith(".THM")) {
                out.add(f);
            }
        }
        Collections.sort(out);
        return out;
    }

    private static String kv(String... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            sb.append("var ").append(pairs[i]).append("=\"").append(pairs[i + 1]).append("\";\r\n");
        }
        return sb.toString();
    }

    private static String failure(int code) {
        return "SvrFuncResult=\"" + String.format("%05d", code) + "\";";
    }

    /** "&-workmode=NORM_REC&-type=WDR" as workmode, type. */
    private static Map<String, String> hisiParams(String raw) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : query(raw).entrySet()) {
            p.put(e.getKey().startsWith("-") ? e.getKey().substring(1) : e.getKey(), e.getValue());
        }
        return p;
    }

    private static String status(int cmd, int status, String extra) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>"
                + status + "</Status>\n" + extra + "</Function>";
    }

    private static String value(long v) {
        return "<Value>" + v + "</Value>\n";
    }

    private long recordSeconds() {
        return recording ? (System.currentTimeMillis() - recordStartMillis + 999) / 1000 : 0;
    }

    /** Length of a loop-recording clip in seconds, from the cycle setting (2003): 1, 3 or 5 min. */
    private int cycleSeconds() {
        int[] minutes = {1, 3, 5};
        int i = settings.get(2003);
        return i >= 0 && i < minutes.length ? minutes[i] * 60 : 0;
    }

    private String capture(int cmd) {
        int cardStatus = cardStatus();
        if (cardStatus != 0) {
            if (cardStatus == -11) {
                notifyAll(-11);
            }
            return status(cmd, cardStatus, "");
        }
        File dir = new File(card, "CARDV/PHOTO");
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        File photo = new File(dir, name + "_" + (files(dir).size() + 1) + ".JPG");
        BufferedImage frame = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        try {
            ImageIO.write(frame, "jpg", photo);
        } catch (IOException e) {
            return status(cmd, -36, "");
        }
        return status(cmd, 0, "<NAME>" + photo.getName() + "</NAME>\n<FPATH>" + fpath(photo)
                + "</FPATH>\n<FREEPICNUM>" + Math.max(0, (totalBytes - usedBytes()) / 200000) + "</FREEPICNUM>\n");
    }

    private String fileList() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (File f : files(card)) {
            if (f.getName().toUpperCase().endsWith(".THM")) {
                continue;
            }
            boolean locked = f.getParentFile().getName().equals("RO");
            sb.append("<ALLFile><File>\n<NAME>").append(f.getName()).append("</NAME>\n<FPATH>").append(fpath(f))
                    .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>")
                    .append(f.lastModified() / 1000).append("</TIMECODE>\n<TIME>")
                    .append(fmt.format(new Date(f.lastModified()))).append("</TIME>\n<ATTR>")
                    .append(locked ? 33 : 32).append("</ATTR>\n</File>\n</ALLFile>\n");
        }
        return sb.append("</LIST>").toString();
    }

    private int delete(String fpath) {
        File f = fpath == null || !fpath.startsWith("A:\\") ? null : fileAt("/" + fpath.substring(3).replace('\\', '/'));
        if (f == null || !f.isFile()) {
            return -1;
        }
        if (f.getParentFile().getName().equals("RO")) {
            return -1; // locked files stay
        }
        return f.delete() ? 0 : -1;
    }

    private byte[] thumbnail(File f) throws IOException {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        File thm = new File(f.getParentFile(), (dot < 0 ? name : name.substring(0, dot)) + ".THM");
        if (thm.isFile()) {
            return Files.readAllBytes(thm.toPath());
        }
        BufferedImage img = ImageIO.read(f);
        if (img == null) {
            return null;
        }
        int w = 160;
        int h = Math.max(1, img.getHeight() * w / img.getWidth());
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        small.getGraphics().drawImage(img.getScaledInstance(w, h, java.awt.Image.SCALE_FAST), 0, 0, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    /** Takes a firmware file that the app posts (multipart) and keeps it on the card's root. */
    private void receiveFirmware(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String head = new String(body, 0, Math.min(body.length, 1024), StandardCharsets.ISO_8859_1);
        int nameAt = head.indexOf("filename=\"");
        int dataAt = head.indexOf("\r\n\r\n");
        if (nameAt < 0 || dataAt < 0) {
            reply(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String name = new File(head.substring(nameAt + 10, head.indexOf('"', nameAt + 10))).getName();
        String tail = new String(body, StandardCharsets.ISO_8859_1);
        int end = tail.lastIndexOf("\r\n--");
        Files.write(new File(card, name).toPath(), java.util.Arrays.copyOfRange(body, dataAt + 4, Math.max(dataAt + 4, end)));
        reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** 3013: installs the firmware file on the card's root; its first line is the new version. */
    private int updateFirmware() {
        File[] bins = card.listFiles((d, n) -> n.toLowerCase().endsWith(".bin"));
        if (bins == null || bins.length == 0) {
            return -1;
        }
        try {
            String first = new String(Files.readAllBytes(bins[0].toPath()), StandardCharsets.UTF_8).split("\n")[0].trim();
            if (first.isEmpty()) {
                return -1;
            }
            version = first;
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            bins[0].delete();
        }
    }

    private File fileAt(String urlPath) {
        File f = new File(card, urlPath);
        try {
            return f.getCanonicalPath().startsWith(card.getCanonicalPath() + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private String fpath(File f) {
        String rel = card.toPath().relativize(f.toPath()).toString();
        return "A:\\" + rel.replace('/', '\\');
    }

    /** Every file on the card, in path order. */
    private static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list == null) {
            return out;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                out.addAll(files(f));
            } else {
                out.add(f);
            }
        }
        Collections.sort(out);
        return out;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // gone already
        }
    }
}
