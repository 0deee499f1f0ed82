/*
 * Stand-in for the Tableau server: a small HTTP server on this machine that answers the REST calls
 * (XML form, one API version) that the Tableau model makes, doing the work from the files of a data folder.
 *
 * Data folder: one sub-folder per site, named by its contentUrl ("_default" for the default site, contentUrl ""),
 * holding site.properties with name=, user.<name>.password=, token.<tokenName>=<secret> (a personal access token,
 * signing in as the site's first user), optional description.<project>= and description.<project>/<file>=.
 * Projects are the site folder's sub-folders; data sources are the .tds/.tdsx files and workbooks the .twb/.twbx
 * files of a project folder. Publishing keeps the previous file under <site>/.revisions/<project>/<file>.<n>
 * with <file>.<n>.properties (publishedAt, publisher, size).
 */
package com.renritor.tableau.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TableauServerStub {

    private static final Map<String, List<String>> EXTENSIONS = Map.of(
        "datasource", List.of("tds", "tdsx"), "workbook", List.of("twb", "twbx"));

    private final Path dataFolder;
    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private record Session(String contentUrl, String user) {
    }

    private record Site(String contentUrl, Path folder, Map<String, String> settings) {
        String luid() {
            return uuid("site:" + contentUrl);
        }

        /** The first user named in site.properties: owner of the content and the user of its access tokens. */
        String firstUser() {
            return settings.keySet().stream().map(Pattern.compile("user\\.(.+)\\.password")::matcher)
                .filter(Matcher::matches).map(m -> m.group(1)).findFirst().orElse(null);
        }

        String userId(String user) {
            return uuid("user:" + contentUrl + "/" + user);
        }

        String projectId(String project) {
            return uuid("project:" + contentUrl + "/" + project);
        }
    }

    private record Item(String kind, Site site, String project, Path file) {
        String fileName() {
            return file.getFileName().toString();
        }

        String name() {
            return fileName().substring(0, fileName().lastIndexOf('.'));
        }

        String id() {
            // Without the extension: a publish that changes .tds to .tdsx keeps the id
            return uuid(kind + ":" + site.contentUrl() + "/" + project + "/" + name());
        }
    }

    private record Revision(int number, Instant publishedAt, String publisher, long size) {
    }

    private record Part(String fileName, byte[] data) {
    }

    private static class Failure extends RuntimeException {
        final int status;
        final String code;
        final String summary;

        Failure(int status, String code, String summary, String detail) {
            super(detail);
            this.status = status;
            this.code = code;
            this.summary = summary;
        }
    }

    public TableauServerStub(int port, Path dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Server URL (the site URL of a sign-in profile): http://localhost:port */
    public String getURL() {
        return "http://localhost:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2 || !Files.isDirectory(Path.of(args[1]))) {
            System.err.println("Usage: TableauServerStub <port> <data folder>");
            System.exit(2);
        }
        TableauServerStub stub = new TableauServerStub(Integer.parseInt(args[0]), Path.of(args[1]));
        stub.start();
        System.out.println("Tableau server stand-in at " + stub.getURL());
    }

    // Requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/api/[^/]+/?", "");
            route(ex, ex.getRequestMethod(), Arrays.asList(path.split("/")));
        } catch (Failure f) {
            sendError(ex, f.status, f.code, f.summary, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, 500, "500000", "Internal Server Error", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, List<String> p) throws Exception {
        if (method.equals("POST") && p.equals(List.of("auth", "signin"))) {
            signIn(ex);
            return;
        }
        if (p.size() < 2 || !p.get(0).equals("sites")) {
            throw notFound("404000", "Resource", String.join("/", p));
        }
        Session session = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Tableau-Auth")));
        Site site = session == null ? null : site(session.contentUrl());
        if (site == null || !site.luid().equals(p.get(1))) {
            throw new Failure(401, "401002", "Unauthorized Access", "Invalid authentication credentials were provided.");
        }
        List<String> rest = new ArrayList<>(p.subList(2, p.size()));
        String id = rest.size() > 1 ? rest.set(1, "{id}") : null;
        StringBuilder sb = new StringBuilder();
        switch (method + " " + String.join("/", rest)) {
            case "GET " -> tag(sb, "site", true, "id", site.luid(), "name", site.settings().get("name"), "contentUrl", site.contentUrl());
            case "GET projects" -> {
                sb.append("<projects>");
                for (String project : projects(site)) {
                    tag(sb, "project", true, "id", site.projectId(project), "name", project,
                        "description", site.settings().getOrDefault("description." + project, ""));
                }
                sb.append("</projects>");
            }
            case "GET datasources", "GET workbooks" -> {
                String kind = rest.getFirst().substring(0, rest.getFirst().length() - 1);
                sb.append('<').append(rest.getFirst()).append('>');
                for (Item item : items(site, kind)) {
                    itemXml(sb, item, false);
                }
                sb.append("</").append(rest.getFirst()).append('>');
            }
            case "GET datasources/{id}" -> itemXml(sb, item(site, "datasource", id), true);
            case "GET datasources/{id}/revisions" -> revisionsXml(sb, item(site, "datasource", id));
            case "GET workbooks/{id}/views" -> viewsXml(sb, item(site, "workbook", id));
            case "GET datasources/{id}/content", "GET workbooks/{id}/content" -> {
                Item item = item(site, rest.getFirst().substring(0, rest.getFirst().length() - 1), id);
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + item.fileName() + "\"");
                send(ex, 200, "application/octet-stream", Files.readAllBytes(item.file()));
                return;
            }
            case "POST datasources" -> {
                publish(ex, site, session.user());
                return;
            }
            default -> throw notFound("404000", "Resource", String.join("/", p));
        }
        sendXml(ex, 200, sb);
    }

    private void signIn(HttpExchange ex) throws IOException {
        Element credentials = child(parseRequest(ex.getRequestBody().readAllBytes()).getDocumentElement(), "credentials");
        Element siteElement = credentials == null ? null : child(credentials, "site");
        if (siteElement == null) {
            throw badRequest("Expected <tsRequest><credentials ...><site contentUrl=\"...\"/></credentials></tsRequest>");
        }
        Site site = site(siteElement.getAttribute("contentUrl"));
        String user = null;
        if (site != null && credentials.hasAttribute("personalAccessTokenName")) {
            String secret = site.settings().get("token." + credentials.getAttribute("personalAccessTokenName"));
            if (secret != null && !secret.isEmpty() && secret.equals(credentials.getAttribute("personalAccessTokenSecret"))) {
                user = site.firstUser();
            }
        } else if (site != null) {
            String password = site.settings().get("user." + credentials.getAttribute("name") + ".password");
            if (password != null && !password.isEmpty() && password.equals(credentials.getAttribute("password"))) {
                user = credentials.getAttribute("name");
            }
        }
        if (user == null) {
            throw new Failure(401, "401001", "Signin Error", "Error signing in to Tableau Server: unknown site, user or credentials");
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        sessions.put(token, new Session(site.contentUrl(), user));
        StringBuilder sb = new StringBuilder();
        tag(sb, "credentials", false, "token", token);
        tag(sb, "site", true, "id", site.luid(), "contentUrl", site.contentUrl());
        tag(sb, "user", true, "id", site.userId(user));
        sendXml(ex, 200, sb.append("</credentials>"));
    }

    private synchronized void publish(HttpExchange ex, Site site, String user) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.toLowerCase().startsWith("multipart/") || !boundary.find()) {
            throw badRequest("Expected a multipart request with a boundary");
        }
        Map<String, Part> parts = multipart(ex.getRequestBody().readAllBytes(), boundary.group(1));
        Part payload = parts.get("request_payload");
        Part file = parts.get("tableau_datasource");
        if (payload == null || file == null || file.fileName() == null) {
            throw badRequest("Expected the parts request_payload and tableau_datasource (with a file name)");
        }
        Element datasource = child(parseRequest(payload.data()).getDocumentElement(), "datasource");
        Element projectElement = datasource == null ? null : child(datasource, "project");
        String name = datasource == null ? "" : datasource.getAttribute("name");
        String ext = file.fileName().substring(file.fileName().lastIndexOf('.') + 1).toLowerCase();
        if (projectElement == null || name.isBlank() || name.startsWith(".") || name.matches(".*[/\\\\:*?\"<>|].*")
            || !EXTENSIONS.get("datasource").contains(ext)) {
            throw badRequest("Expected <datasource name=\"...\"><project id=\"...\"/></datasource> and a .tds or .tdsx file");
        }
        String project = projects(site).stream().filter(pr -> site.projectId(pr).equals(projectElement.getAttribute("id")))
            .findFirst().orElseThrow(() -> notFound("404005", "Project", projectElement.getAttribute("id")));
        Item old = items(site, "datasource").stream().filter(i -> i.project().equals(project) && i.name().equals(name))
            .findFirst().orElse(null);
        if (old != null && !Arrays.asList(String.valueOf(ex.getRequestURI().getRawQuery()).split("&")).contains("overwrite=true")) {
            throw new Failure(409, "409004", "Resource Conflict", "Data source '" + name + "' exists and overwrite is not true");
        }
        Path target = site.folder().resolve(project).resolve(name + "." + ext);
        Path revisionFolder = site.folder().resolve(".revisions").resolve(project);
        Files.createDirectories(revisionFolder);
        if (old != null) {
            Revision current = revisions(old).getLast();
            Path stored = revisionFolder.resolve(old.fileName() + "." + current.number());
            writeRevisionProperties(Path.of(stored + ".properties"), current.publishedAt(), current.publisher(), current.size());
            Files.copy(old.file(), stored, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            if (!old.file().equals(target)) {
                Files.delete(old.file());
            }
        }
        Files.write(target, file.data()); // in place when the name stays: the creation time stays too
        Item item = new Item("datasource", site, project, target);
        writeRevisionProperties(revisionFolder.resolve(item.fileName() + "." + revisions(item).getLast().number() + ".properties"),
            Instant.now(), user, file.data().length);
        StringBuilder sb = new StringBuilder();
        itemXml(sb, item, true);
        sendXml(ex, 201, sb);
    }

    // Data folder

    private Site site(String contentUrl) throws IOException {
        if (contentUrl.startsWith(".") || contentUrl.equals("_default") || contentUrl.matches(".*[/\\\\].*")) {
            return null;
        }
        Path folder = dataFolder.resolve(contentUrl.isEmpty() ? "_default" : contentUrl);
        Path file = folder.resolve("site.properties");
        return Files.isRegularFile(file) ? new Site(contentUrl, folder, readProperties(file)) : null;
    }

    private static List<String> projects(Site site) throws IOException {
        try (Stream<Path> files = Files.list(site.folder())) {
            return files.filter(Files::isDirectory).map(f -> f.getFileName().toString())
                .filter(n -> !n.startsWith(".")).sorted().toList();
        }
    }

    private static List<Item> items(Site site, String kind) throws IOException {
        List<Item> items = new ArrayList<>();
        for (String project : projects(site)) {
            try (Stream<Path> files = Files.list(site.folder().resolve(project))) {
                files.filter(f -> Files.isRegularFile(f) && !f.getFileName().toString().startsWith(".")
                        && EXTENSIONS.get(kind).contains(extension(f)))
                    .sorted().forEach(f -> items.add(new Item(kind, site, project, f)));
            }
        }
        return items;
    }

    private static Item item(Site site, String kind, String id) throws IOException {
        return items(site, kind).stream().filter(i -> i.id().equals(id)).findFirst()
            .orElseThrow(() -> notFound(kind.equals("workbook") ? "404006" : "404011", kind.equals("workbook") ? "Workbook" : "Data source", id));
    }

    private static List<Revision> revisions(Item item) throws IOException {
        Path folder = item.site().folder().resolve(".revisions").resolve(item.project());
        Pattern pattern = Pattern.compile(Pattern.quote(item.name()) + "\\.tdsx?\\.(\\d+)");
        TreeMap<Integer, Path> stored = new TreeMap<>();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                files.forEach(f -> {
                    Matcher m = pattern.matcher(f.getFileName().toString());
                    if (m.matches()) {
                        stored.put(Integer.parseInt(m.group(1)), f);
                    }
                });
            }
        }
        List<Revision> revisions = new ArrayList<>();
        for (Map.Entry<Integer, Path> e : stored.entrySet()) {
            revisions.add(revision(item, e.getKey(), e.getValue(), Path.of(e.getValue() + ".properties")));
        }
        int current = stored.isEmpty() ? 1 : stored.lastKey() + 1;
        revisions.add(revision(item, current, item.file(), folder.resolve(item.fileName() + "." + current + ".properties")));
        return revisions;
    }

    private static Revision revision(Item item, int number, Path file, Path propertiesFile) throws IOException {
        Map<String, String> props = Files.isRegularFile(propertiesFile) ? readProperties(propertiesFile) : Map.of();
        Instant publishedAt = props.containsKey("publishedAt") ? Instant.parse(props.get("publishedAt")) : modified(file);
        return new Revision(number, publishedAt, props.getOrDefault("publisher", item.site().firstUser()), Files.size(file));
    }

    private static void writeRevisionProperties(Path file, Instant publishedAt, String publisher, long size) throws IOException {
        Properties props = new Properties();
        props.setProperty("publishedAt", time(publishedAt));
        props.setProperty("publisher", String.valueOf(publisher));
        props.setProperty("size", String.valueOf(size));
        try (Writer w = Files.newBufferedWriter(file)) {
            props.store(w, "Revision of a published data source");
        }
    }

    /** Reads a properties file keeping the order of its keys (the first user is the site's owner). */
    private static Map<String, String> readProperties(Path file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        try (Reader r = Files.newBufferedReader(file)) {
            new Properties() {
                @Override
                public synchronized Object put(Object key, Object value) {
                    return map.put((String) key, (String) value);
                }
            }.load(r);
        }
        return map;
    }

    /** The XML of a .tds/.twb, or of the .tds/.twb inside a .tdsx/.twbx. */
    private static Document itemDocument(Item item) throws IOException {
        String ext = extension(item.file());
        if (!ext.endsWith("x")) {
            return parse(Files.readAllBytes(item.file()));
        }
        String inner = "." + ext.substring(0, ext.length() - 1);
        try (ZipFile zip = new ZipFile(item.file().toFile())) {
            ZipEntry entry = zip.stream().filter(e -> !e.isDirectory() && e.getName().toLowerCase().endsWith(inner))
                .min(Comparator.comparingInt(e -> e.getName().split("/").length))
                .orElseThrow(() -> new IOException("No " + inner + " file in " + item.file()));
            try (InputStream in = zip.getInputStream(entry)) {
                return parse(in.readAllBytes());
            }
        }
    }

    // Response XML

    private void itemXml(StringBuilder sb, Item item, boolean details) throws IOException {
        Site site = item.site();
        String description = details ? "" : null;
        for (String ext : details ? EXTENSIONS.get(item.kind()) : List.<String>of()) {
            description = site.settings().getOrDefault("description." + item.project() + "/" + item.name() + "." + ext, description);
        }
        String type = null;
        if (item.kind().equals("datasource")) {
            try {
                type = connectionClass(itemDocument(item));
            } catch (IOException e) {
                type = "";
            }
        }
        String siteUrl = site.contentUrl().isEmpty() ? "" : "site/" + site.contentUrl() + "/";
        tag(sb, item.kind(), false, "id", item.id(), "name", item.name(), "contentUrl", item.name().replace(" ", ""),
            "type", type, "description", description, "createdAt", time(created(item.file())),
            "updatedAt", time(modified(item.file())), "webpageUrl", getURL() + "/#/" + siteUrl + item.kind() + "s/" + item.id());
        tag(sb, "project", true, "id", site.projectId(item.project()), "name", item.project());
        tag(sb, "owner", true, "id", site.firstUser() == null ? null : site.userId(site.firstUser()));
        sb.append("</").append(item.kind()).append('>');
    }

    /** The class of the first named connection (or of the first inner connection of an older file). */
    private static String connectionClass(Document doc) {
        NodeList named = doc.getElementsByTagName("named-connection");
        Element connection = named.getLength() > 0 ? child((Element) named.item(0), "connection") : null;
        if (connection == null) {
            NodeList all = doc.getElementsByTagName("connection");
            for (int i = 0; i < all.getLength() && connection == null; i++) {
                Element c = (Element) all.item(i);
                connection = c.getAttribute("class").equals("federated") ? null : c;
            }
        }
        return connection == null ? "" : connection.getAttribute("class");
    }

    private static void revisionsXml(StringBuilder sb, Item item) throws IOException {
        List<Revision> revisions = revisions(item);
        sb.append("<revisions>");
        for (Revision r : revisions) {
            tag(sb, "revision", false, "revisionNumber", String.valueOf(r.number()), "publishedAt", time(r.publishedAt()),
                "deleted", "false", "current", String.valueOf(r == revisions.getLast()), "sizeInBytes", String.valueOf(r.size()));
            tag(sb, "publisher", true, "id", r.publisher() == null ? null : item.site().userId(r.publisher()), "name", r.publisher());
            sb.append("</revision>");
        }
        sb.append("</revisions>");
    }

    private static void viewsXml(StringBuilder sb, Item workbook) throws IOException {
        String workbookUrl = workbook.name().replace(" ", "");
        NodeList sheets = itemDocument(workbook).getElementsByTagName("worksheet");
        sb.append("<views>");
        for (int i = 0; i < sheets.getLength(); i++) {
            Element sheet = (Element) sheets.item(i);
            if (sheet.getParentNode().getNodeName().equals("worksheets")) {
                String name = sheet.getAttribute("name");
                tag(sb, "view", true, "id", uuid("view:" + workbook.id() + "/" + name), "name", name,
                    "contentUrl", workbookUrl + "/sheets/" + name.replace(" ", ""));
            }
        }
        sb.append("</views>");
    }

    private static void tag(StringBuilder sb, String name, boolean empty, String... attributes) {
        sb.append('<').append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
            }
        }
        sb.append(empty ? "/>" : ">");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
    }

    private static void sendXml(HttpExchange ex, int status, CharSequence body) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tsResponse xmlns=\"http://tableau.com/api\">" + body + "</tsResponse>";
        send(ex, status, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendError(HttpExchange ex, int status, String code, String summary, String detail) throws IOException {
        StringBuilder sb = new StringBuilder();
        tag(sb, "error", false, "code", code);
        sb.append("<summary>").append(escape(summary)).append("</summary><detail>").append(escape(detail)).append("</detail></error>");
        sendXml(ex, status, sb);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            ex.getResponseBody().write(data);
        }
    }

    // Helpers

    private static Failure notFound(String code, String what, String id) {
        return new Failure(404, code, "Resource Not Found", what + " '" + id + "' could not be found.");
    }

    private static Failure badRequest(String detail) {
        return new Failure(400, "400000", "Bad Request", detail);
    }

    private static Map<String, Part> multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                throw badRequest("Malformed multipart part");
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"?([^\";\\r\\n]*)").matcher(headers);
            Matcher fileName = Pattern.compile("(?i)filename=\"?([^\";\\r\\n]*)").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                    Arrays.copyOfRange(body, headerEnd + 4, Math.max(end, headerEnd + 4))));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Document parse(byte[] data) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new ByteArrayInputStream(data));
        } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException("Bad XML: " + e.getMessage(), e);
        }
    }

    private static Document parseRequest(byte[] data) {
        try {
            return parse(data);
        } catch (IOException e) {
            throw badRequest(e.getMessage());
        }
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getNodeName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static String extension(Path file) {
        String name = file.getFileName().toString();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static Instant created(Path file) throws IOException {
        BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class);
        Instant created = attributes.creationTime().toInstant();
        Instant modified = attributes.lastModifiedTime().toInstant();
        return created.isBefore(modified) ? created : modified;
    }

    private static Instant modified(Path file) throws IOException {
        return Files.getLastModifiedTime(file).toInstant();
    }

    private static String time(Instant instant) {
        return instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String uuid(String key) {
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
