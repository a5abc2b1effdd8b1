/*
 * Stand-in for the Quabedor server that NBRemote remote-controls. The real server is a whole host
 * program these machines lack, so this small one speaks its line protocol as QuabedorClient reads
 * it, on 127.0.0.1, with its state held in memory: read at start from a data file (see
 * stubs/quabedor/server-data.txt), changed by the commands, and served again by the next lists.
 * The files it offers are the regular files of FOLDER, where uploads and NZBs are written too.
 *
 * Run: java stubs/quabedor/QuabedorServer.java PORT DATAFILE FOLDER
 */
package quabedor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class QuabedorServer implements Closeable {

    /** One set: posted in a group, loaded, downloading or wished for. */
    static class Item {
        String group = "", subject, poster, path = "", status;
        long size, time, done;
        int files, pars;
        boolean old, paused;

        Item copy() {
            Item c = new Item();
            c.group = group; c.subject = subject; c.poster = poster; c.path = path;
            c.size = size; c.time = time; c.files = files; c.pars = pars;
            return c;
        }
    }

    static class Reply extends IOException {
        Reply(int code, String text) { super(code + " " + text); }
    }

    private final ServerSocket socket;
    private final Path folder;
    private final long started = System.currentTimeMillis() / 1000;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private final Set<Socket> clients = Collections.synchronizedSet(new LinkedHashSet<Socket>());

    private String password = "", version = "Quabedor", downloadPath = "", filesRoot = "";
    private long speed, downloadFolderFree, dataFolderFree;
    private final List<Long> speedSamples = new ArrayList<>();
    private boolean bwl, pause;
    private final Map<String, List<String>> gogs = new LinkedHashMap<>();
    private final Set<String> groups = new LinkedHashSet<>();
    private final List<String> servers = new ArrayList<>();
    private final Map<String, String> profiles = new LinkedHashMap<>();
    private final List<Item> sets = new ArrayList<>(), loaded = new ArrayList<>(),
            downloads = new ArrayList<>(), wishes = new ArrayList<>();
    private List<Item> lockedDownloads;

    private final Set<String> groupFilter = new LinkedHashSet<>();
    private long minSize, maxSize, ageHours;
    private String textFilter = "", profile = "None";
    private boolean hideOld, filtersEnabled = true;

    public QuabedorServer(int port, Path dataFile, Path folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder);
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                read(line.split("\t"));
            }
        }
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "quabedor-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/quabedor/QuabedorServer.java PORT DATAFILE FOLDER");
            System.exit(2);
        }
        QuabedorServer server = new QuabedorServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("Quabedor stand-in listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Every command line received, in order, from all connections. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
        synchronized (clients) {
            for (Socket c : clients) c.close();
        }
    }

    private void read(String[] f) {
        switch (f[0]) {
            case "password": password = f.length > 1 ? f[1] : ""; break;
            case "version": version = f[1]; break;
            case "speed": speed = Long.parseLong(f[1]); break;
            case "downloadfolder": downloadFolderFree = Long.parseLong(f[1]); break;
            case "datafolder": dataFolderFree = Long.parseLong(f[1]); break;
            case "speedsamples": for (int i = 1; i < f.length; i++) speedSamples.add(Long.parseLong(f[i])); break;
            case "bwl": bwl = f[1].equals("ON"); break;
            case "pause": pause = f[1].equals("ON"); break;
            case "downloadpath": downloadPath = f[1]; break;
            case "filesroot": filesRoot = f[1]; break;
            case "server": servers.add(f[1]); break;
            case "profile": profiles.put(f[1], f.length > 2 ? f[2] : ""); break;
            case "gog":
                gogs.put(f[1], new ArrayList<>(Arrays.asList(f).subList(2, f.length)));
                groups.addAll(gogs.get(f[1]));
                break;
            case "set": {
                Item s = item(f[2], f[3], f[4], f[5], f[6], f[7]);
                s.group = f[1];
                groups.add(s.group);
                sets.add(s);
                break;
            }
            case "download": {
                Item d = item(f[1], f[2], f[3], f[4], f[8], f[9]);
                d.path = f[5];
                d.done = Long.parseLong(f[6]);
                d.paused = f[7].equals("1");
                downloads.add(d);
                break;
            }
            case "wish": {
                Item w = item(f[1], f[2], f[3], f[4], f[6], f[7]);
                w.path = f[5];
                wishes.add(w);
                break;
            }
            default: throw new IllegalArgumentException("Unknown data line: " + String.join("\t", f));
        }
    }

    private Item item(String subject, String size, String ageHours, String poster, String files, String pars) {
        Item i = new Item();
        i.subject = subject;
        i.size = Long.parseLong(size);
        i.time = started - Long.parseLong(ageHours) * 3600;
        i.poster = poster;
        i.files = Integer.parseInt(files);
        i.pars = Integer.parseInt(pars);
        return i;
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "quabedor-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One connection: greeting, then one reply for each command line until QUIT or close. */
    private void serve(Socket client) {
        clients.add(client);
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String salt = null;
            if (password.isEmpty()) {
                send(out, "200 " + version + " ready");
            } else {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 16; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                salt = b.toString();
                send(out, "480 " + version + " - " + salt);
            }
            String line;
            while ((line = readLine(in)) != null) {
                received.add(line);
                List<String> words = words(line);
                if (words.isEmpty()) {
                    send(out, "500 Empty command");
                } else if (words.get(0).equals("QUIT")) {
                    send(out, "200 Goodbye");
                    return;
                } else if (words.get(0).equals("AUTH")) {
                    boolean ok = salt != null && words.size() > 1 && words.get(1).equals(hash(password + salt));
                    if (ok) salt = null;
                    send(out, ok ? "200 Authenticated" : "480 Authentication failed");
                } else if (salt != null) {
                    send(out, "480 Authentication required");
                } else {
                    try {
                        command(words, line, in, out);
                    } catch (Reply r) {
                        send(out, r.getMessage());
                    } catch (NumberFormatException e) {
                        send(out, "416 Number format error");
                    }
                }
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            clients.remove(client);
        }
    }

    private void command(List<String> w, String line, InputStream in, OutputStream out) throws IOException {
        switch (w.get(0)) {
            case "STATUS": list(out, status()); return;
            case "BWL": bwl = w.size() > 1 ? onOff(w.get(1)) : bwl; send(out, bwl ? "251 Bandwidth limiter on" : "252 Bandwidth limiter off"); return;
            case "PAUSE": pause = w.size() > 1 ? onOff(w.get(1)) : pause; send(out, pause ? "253 Paused" : "254 Running"); return;
        }
        String cmd = w.get(0) + (w.size() > 1 ? " " + w.get(1) : "");
        switch (cmd) {
            case "FILES DOWNLOAD": {
                List<Path> all = files();
                filesDownload(all.get(index(arg(w, 2), all.size())), in, out);
                return;
            }
            case "UPLOAD NZBBINARY": upload(w, in, out); return;
        }
        synchronized (this) {
            List<String> reply = answer(cmd, w, line);
            if (reply.size() == 1) send(out, reply.get(0));
            else list(out, reply.subList(1, reply.size()));
        }
    }

    /** A single status line, or "200 ..." followed by the items of a list. */
    private List<String> answer(String cmd, List<String> w, String line) throws IOException {
        List<String> r = new ArrayList<>();
        switch (cmd) {
            case "LIST GROUPS": return listOf(new ArrayList<>(groups));
            case "LIST GOGS": return listOf(new ArrayList<>(gogs.keySet()));
            case "LIST SERVERS": return listOf(servers);
            case "LIST FILTERS": return listOf(new ArrayList<>(profiles.keySet()));
            case "LIST CHILDREN": return listOf(children(arg(w, 2)));
            case "LIST CHILDRENDETAILS":
                for (String g : children(arg(w, 2))) {
                    r.add(g + "\t" + sets.stream().filter(s -> s.group.equals(g)).count());
                }
                return listOf(r);
            case "FILTER SETMINSIZE": minSize = Long.parseLong(arg(w, 2)); break;
            case "FILTER SETMAXSIZE": maxSize = Long.parseLong(arg(w, 2)); break;
            case "FILTER SETAGE": ageHours = Long.parseLong(arg(w, 2)); break;
            case "FILTER SETTEXTFILTER": textFilter = rest(w, 2); break;
            case "FILTER HIDEOLD": hideOld = arg(w, 2).equals("1"); break;
            case "FILTER ENABLEFILTERS": filtersEnabled = arg(w, 2).equals("1"); break;
            case "FILTER MARKOLD": loaded.get(index(arg(w, 2), loaded.size())).old = true; break;
            case "FILTER MARKALLOLD": for (Item s : loaded) s.old = true; break;
            case "FILTER CLEAR": groupFilter.clear(); textFilter = ""; break;
            case "FILTER ADDGROUPFILTER": {
                String g = rest(w, 2);
                if (!groups.contains(g)) throw new Reply(409, "Group not found");
                groupFilter.add(g);
                break;
            }
            case "FILTER SETPROFILE": {
                String p = rest(w, 2);
                if (!profiles.containsKey(p)) throw new Reply(440, "Filter not found");
                profile = p;
                break;
            }
            case "GROUP LOAD": {
                if (groupFilter.isEmpty()) throw new Reply(407, "No group selected");
                load(arg(w, 2), arg(w, 3), new ArrayList<>(groupFilter), Collections.<String>emptyList());
                return one("200 " + loaded.size() + " sets loaded");
            }
            case "GROUP CLEAR": sets.removeAll(loaded); loaded.clear(); break;
            case "GROUP DELETE": sets.remove(loaded.remove(index(arg(w, 2), loaded.size()))); break;
            case "SEARCH INTERNET":
            case "SEARCH LOCAL": {
                List<String> in = cmd.equals("SEARCH LOCAL") && !groupFilter.isEmpty()
                        ? new ArrayList<>(groupFilter) : new ArrayList<>(groups);
                arg(w, 4);
                load(arg(w, 2), arg(w, 3), in, w.subList(4, w.size()));
                return one("200 " + loaded.size() + " sets found");
            }
            case "LOADED COUNT": return one("200 " + loaded.size() + " sets");
            case "LOADED LIST": return listOf(lines(range(loaded, w), this::setLine));
            case "LOADED SORT": sort(loaded, w); break;
            case "LOADED CLEAR": loaded.clear(); break;
            case "LOADED FIND": {
                List<Item> found = new ArrayList<>();
                for (Item s : loaded) if (contains(s.subject, rest(w, 2))) found.add(s);
                return listOf(lines(found, this::setLine));
            }
            case "LOADED DOWNLOAD": {
                Item d = loaded.get(index(arg(w, 2), loaded.size())).copy();
                d.path = downloadPath + "\\" + d.subject;
                downloads.add(d);
                break;
            }
            case "LOADED GETNZB": for (Item s : range(loaded, w)) writeNzb(s); break;
            case "DOWNLOADS COUNT": return one("200 " + view().size() + " sets");
            case "DOWNLOADS LOCK": lockedDownloads = new ArrayList<>(downloads); break;
            case "DOWNLOADS UNLOCK": lockedDownloads = null; break;
            case "DOWNLOADS LIST": return listOf(downloadLines(w));
            case "DOWNLOADS SORT": sort(downloads, w); break;
            case "DOWNLOADS CLEAR": downloads.clear(); break;
            case "DOWNLOADS FIND": {
                for (int i = 0; i < view().size(); i++) {
                    if (contains(view().get(i).subject, rest(w, 2))) return one("200 " + (i + 1));
                }
                throw new Reply(410, "Not found");
            }
            case "DOWNLOADS ASSEMBLE": {
                Item d = download(w);
                if (d.done < d.size) throw new Reply(431, "Download incomplete");
                d.status = "UnRAR: 100% assembled";
                break;
            }
            case "DOWNLOADS DELETE": downloads.remove(download(w)); break;
            case "DOWNLOADS PAUSE": download(w).paused = true; break;
            case "DOWNLOADS RESUME": download(w).paused = false; break;
            case "DOWNLOADS MOVEUP": move(download(w), -1); break;
            case "DOWNLOADS MOVEDOWN": move(download(w), 1); break;
            case "DOWNLOADS MOVETOP": move(download(w), -downloads.size()); break;
            case "DOWNLOADS MOVEBOTTOM": move(download(w), downloads.size()); break;
            case "FILES COUNT": return one("200 " + files().size() + " files");
            case "FILES LIST": {
                List<Path> all = files();
                for (Path p : range(all, w)) {
                    r.add((all.indexOf(p) + 1) + "\t" + p.getFileName() + "\t" + Files.size(p) + "\t"
                            + Files.getLastModifiedTime(p).toMillis() / 1000 + "\tQuabedor\t" + filesRoot + "\\" + p.getFileName());
                }
                return listOf(r);
            }
            case "WISH COUNT": return one("200 " + wishes.size() + " sets");
            case "WISH LIST": {
                for (Item s : range(wishes, w)) {
                    r.add((wishes.indexOf(s) + 1) + "\t" + s.subject + "\t" + s.size + "\t" + s.time + "\t" + s.poster + "\t"
                            + s.path + "\t\t\t[" + s.files + " files " + s.pars + " pars]");
                }
                return listOf(r);
            }
            case "WISH DOWNLOAD": downloads.add(wishes.remove(index(arg(w, 2), wishes.size()))); break;
            default: throw new Reply(500, "Unknown command: " + line);
        }
        return one("200 OK");
    }

    private static List<String> one(String line) {
        return new ArrayList<>(Collections.singletonList(line));
    }

    private static List<String> listOf(List<String> items) {
        List<String> r = one("200 List follows");
        r.addAll(items);
        if (r.size() == 1) r.add(null);
        return r;
    }

    private List<String> status() {
        long queued = 0;
        for (Item d : downloads) queued += d.size - d.done;
        StringBuilder samples = new StringBuilder("Speed Samples");
        for (long s : speedSamples) samples.append('\t').append(s);
        return Arrays.asList("Speed\t" + (pause ? 0 : speed), "DownloadFolder\t" + downloadFolderFree,
                "DataFolder\t" + dataFolderFree, "Queued\t" + queued, samples.toString());
    }

    private List<String> children(String gog) throws Reply {
        if (!gogs.containsKey(gog)) throw new Reply(409, "Group not found");
        return gogs.get(gog);
    }

    /** Replaces the loaded sets with those of the groups that match the age window, words and filters. */
    private void load(String minDays, String maxDays, List<String> in, List<String> words) throws Reply {
        long min = Long.parseLong(minDays) * 24, max = Long.parseLong(maxDays) * 24;
        if (max != 0 && min > max) throw new Reply(402, "Minimum age greater than maximum");
        long now = System.currentTimeMillis() / 1000;
        loaded.clear();
        for (Item s : sets) {
            long age = (now - s.time) / 3600;
            boolean match = in.contains(s.group) && age >= min && (max == 0 || age <= max);
            for (String word : words) match &= contains(s.subject, word);
            if (match && filtersEnabled) {
                match = s.size >= minSize && (maxSize == 0 || s.size <= maxSize) && (ageHours == 0 || age <= ageHours)
                        && contains(s.subject, textFilter) && !(hideOld && s.old) && contains(s.subject, profiles.get(profile));
            }
            if (match) loaded.add(s);
        }
    }

    private static boolean contains(String text, String part) {
        return part == null || text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private String setLine(Item s) {
        return (loaded.indexOf(s) + 1) + "\t" + s.subject + "\t" + s.size + "\t" + s.time + "\t" + s.poster + "\t"
                + s.files + "\t" + s.pars + "\t" + (s.old ? 1 : 0);
    }

    private List<Item> view() {
        return lockedDownloads != null ? lockedDownloads : downloads;
    }

    private Item download(List<String> w) throws Reply {
        Item d = view().get(index(arg(w, 2), view().size()));
        if (!downloads.contains(d)) throw new Reply(405, "Range exceeded");
        return d;
    }

    /** Each position of the range; a position past the end answers one PlaceHolder line. */
    private List<String> downloadLines(List<String> w) throws Reply {
        int from = Integer.parseInt(arg(w, 2)), to = Integer.parseInt(arg(w, 3));
        if (from < 1 || to < from) throw new Reply(404, "Range minimum greater than maximum");
        List<String> r = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            if (i > view().size()) {
                r.add("0\t\t0\tPlaceHolder\t\t\t\t\t\t0");
                break;
            }
            Item d = view().get(i - 1);
            String status = d.status;
            if (status == null) {
                int got = d.size == 0 ? d.files : (int) (d.files * d.done / d.size), left = d.files - got;
                status = "[" + d.files + " files " + d.pars + " pars] D:" + got + " DL:" + (d.paused || left == 0 ? 0 : 1)
                        + " In:" + left + " P:" + (d.paused ? left : 0) + " R:0";
            }
            r.add(i + "\t" + d.subject + "\t" + d.size + "\t" + d.time + "\t" + d.poster + "\t" + d.path + "\t\t"
                    + human(d.done) + "/" + human(d.size) + "\t" + status + "\t" + (d.paused ? 1 : 0));
        }
        return r;
    }

    private static String human(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int u = 0;
        while (u < 3 && bytes >= 10240L << (10 * u)) u++;
        return (bytes >> (10 * u)) + " " + units[u];
    }

    private static <T> List<T> range(List<T> list, List<String> w) throws Reply {
        int from = Integer.parseInt(arg(w, 2)), to = Math.min(Integer.parseInt(arg(w, 3)), list.size());
        if (from < 1 || Integer.parseInt(arg(w, 3)) < from) throw new Reply(404, "Range minimum greater than maximum");
        if (from > to) throw new Reply(405, "Range exceeded");
        return new ArrayList<>(list.subList(from - 1, to));
    }

    private static <T> List<String> lines(List<T> items, java.util.function.Function<T, String> line) {
        List<String> r = new ArrayList<>();
        for (T t : items) r.add(line.apply(t));
        return r;
    }

    private static void sort(List<Item> list, List<String> w) throws Reply {
        Comparator<Item> by;
        switch (arg(w, 2)) {
            case "0": by = Comparator.comparing(s -> s.subject.toLowerCase(Locale.ROOT)); break;
            case "1": by = Comparator.comparing(s -> String.valueOf(s.status != null ? s.status : s.old)); break;
            case "2": by = Comparator.comparingLong(s -> s.size); break;
            case "3": by = Comparator.comparingLong(s -> s.time); break;
            case "4": by = Comparator.comparing(s -> s.poster.toLowerCase(Locale.ROOT)); break;
            default: throw new Reply(406, "Sort column exceeded");
        }
        list.sort(arg(w, 3).equals("1") ? by : by.reversed());
    }

    private void move(Item d, int by) {
        int to = Math.max(0, Math.min(downloads.size() - 1, downloads.indexOf(d) + by));
        downloads.remove(d);
        downloads.add(to, d);
    }

    private List<Path> files() throws IOException {
        List<Path> r = new ArrayList<>();
        try (java.util.stream.Stream<Path> s = Files.list(folder)) {
            s.filter(Files::isRegularFile).sorted().forEach(r::add);
        }
        return r;
    }

    private void writeNzb(Item s) throws IOException {
        String name = s.subject.replaceAll("[^A-Za-z0-9._-]+", "_") + ".nzb";
        String nzb = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<nzb>\n <file poster=\"" + s.poster + "\" date=\"" + s.time
                + "\" subject=\"" + s.subject + "\">\n  <groups><group>" + s.group + "</group></groups>\n </file>\n</nzb>\n";
        Files.write(folder.resolve(name), nzb.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 "NAME" SIZE, then after "300 CONTINUE" exactly SIZE bytes and a status line. */
    private void filesDownload(Path p, InputStream in, OutputStream out) throws IOException {
        byte[] bytes = Files.readAllBytes(p);
        send(out, "200 \"" + p.getFileName() + "\" " + bytes.length);
        String go = readLine(in);
        if (!"300 CONTINUE".equals(go)) throw new Reply(431, "Download not continued");
        out.write(bytes);
        send(out, "200 Download complete");
    }

    /** UPLOAD NZBBINARY NAME SIZE: 300, SIZE raw bytes into FOLDER, 200; the upload joins the downloads. */
    private void upload(List<String> w, InputStream in, OutputStream out) throws IOException {
        if (w.size() < 3) throw new Reply(411, "Missing file name");
        if (w.size() < 4) throw new Reply(420, "Missing file size");
        String name = new File(String.join(" ", w.subList(2, w.size() - 1)).replace('\\', '/')).getName();
        long size = Long.parseLong(w.get(w.size() - 1));
        send(out, "300 Send NZB data");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (data.size() < size) {
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - data.size()));
            if (n < 0) throw new IOException("Upload ended early");
            data.write(buffer, 0, n);
        }
        Files.write(folder.resolve(name), data.toByteArray());
        synchronized (this) {
            Item d = new Item();
            d.subject = name; d.size = size; d.time = System.currentTimeMillis() / 1000; d.poster = "Upload";
            d.path = downloadPath + "\\" + name; d.files = 1;
            downloads.add(d);
        }
        send(out, "200 Upload saved");
    }

    private static boolean onOff(String word) throws Reply {
        if (!word.equals("ON") && !word.equals("OFF")) throw new Reply(416, "Expected ON or OFF");
        return word.equals("ON");
    }

    private static String arg(List<String> w, int i) throws Reply {
        if (w.size() <= i) throw new Reply(401, "Not enough parameters");
        return w.get(i);
    }

    private static String rest(List<String> w, int from) {
        return w.size() > from ? String.join(" ", w.subList(from, w.size())) : "";
    }

    /** A one-based id as a zero-based index into a list of that size. */
    private static int index(String id, int size) throws Reply {
        int i = Integer.parseInt(id) - 1;
        if (i < 0 || i >= size) throw new Reply(405, "Range exceeded");
        return i;
    }

    /** The words of a command line; a quoted text is one word. */
    private static List<String> words(String line) {
        List<String> r = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        boolean quoted = false, any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') { quoted = !quoted; any = true; }
            else if (c == ' ' && !quoted) { if (any) r.add(b.toString()); b.setLength(0); any = false; }
            else { b.append(c); any = true; }
        }
        if (any) r.add(b.toString());
        return r;
    }

    private static String hash(String text) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md5.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) return line.size() == 0 ? null : line.toString("UTF-8");
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static void send(OutputStream out, String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void list(OutputStream out, List<String> items) throws IOException {
        StringBuilder b = new StringBuilder("200 List follows\r\n");
        for (String item : items) if (item != null) b.append(item).append("\r\n");
        out.write(b.append(".\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
