/*
 * Stand-in for the Tableau server: answers the model's REST calls from a data folder: per site a folder named by its
 * contentUrl ("_default" for "") with site.properties (name, user.<name>.password, token.<name>=<secret> for the first
 * user, description.<project>/<file>) and project folders of .tds(x)/.twb(x) files. Publishing keeps the old file as
 * .revisions/<project>/<file>.<n> (publisher in <file>.<n>.by).
 */
package com.renritor.tableau.server;

import com.sun.net.httpserver.*;
import org.w3c.dom.*;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import static java.nio.charset.StandardCharsets.*;

public class TableauServerStub {

    private final Path data;
    private final HttpServer server;
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>(); // token -> {site, user}

    private record Site(String url, Path dir, Properties props, String owner) {
        String id(String key) {
            return UUID.nameUUIDFromBytes((url + "/" + key).getBytes(UTF_8)).toString();
        }
    }

    private record Item(String kind, Site site, String project, Path file, String fileName, String name) {
        String id() {
            return site.id(kind + ":" + project + "/" + name);
        }

        Path revision(String suffix) {
            return site.dir.resolve(".revisions").resolve(project).resolve(fileName + suffix);
        }
    }

    private static class Failure extends RuntimeException { // message: code|summary|detail
        Failure(String message) {
            super(message);
        }
    }

    public TableauServerStub(int port, Path data) throws IOException {
        this.data = data;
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

    public String getURL() {
        return "http://localhost:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        TableauServerStub stub = new TableauServerStub(Integer.parseInt(args[0]), Path.of(args[1]));
        stub.start();
        System.out.println("Tableau server stand-in at " + stub.getURL());
    }

    private void handle(HttpExchange ex) throws IOException {
        StringBuilder sb = new StringBuilder();
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/api/[^/]+/", "");
            String[] p = path.split("/"), session = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("X-Tableau-Auth")));
            Site site = session == null ? null : site(session[0]);
            if (!path.equals("auth/signin") && (site == null || !path.matches("sites/" + site.id("") + "(/.*)?"))) {
                throw new Failure("401002|Unauthorized Access|Missing or invalid token");
            }
            String kind = p.length > 2 ? p[2].replaceFirst("s$", "") : "";
            Failure missing = new Failure("404000|Resource Not Found|" + path + " not found");
            Item item = p.length < 4 ? null : items(site, kind).stream().filter(i -> i.id().equals(p[3])).findFirst().orElseThrow(() -> missing);
            switch (ex.getRequestMethod() + " " + path.replaceFirst("sites/[^/]+/?", "").replaceFirst("^(\\w+/)[^/]+", "$1{id}")) {
                case "POST auth/{id}" -> signIn(ex, sb);
                case "GET " -> tag(sb, "site/", "name", site.props.getProperty("name"));
                case "GET projects" -> {
                    sb.append("<projects>");
                    try (Stream<Path> dirs = Files.list(site.dir)) {
                        dirs.filter(Files::isDirectory).map(d -> d.getFileName().toString()).filter(n -> !n.startsWith(".")).sorted()
                            .forEach(n -> tag(sb, "project/", "id", site.id(n), "name", n));
                    }
                    sb.append("</projects>");
                }
                case "GET datasources", "GET workbooks" -> {
                    sb.append('<' + p[2] + '>');
                    for (Item i : items(site, kind)) {
                        itemXml(sb, i);
                    }
                    sb.append("</" + p[2] + '>');
                }
                case "GET datasources/{id}" -> itemXml(sb, item);
                case "GET datasources/{id}/revisions" -> revisions(item, sb);
                case "GET workbooks/{id}/views" -> {
                    sb.append("<views>");
                    NodeList sheets = ((Element) document(item.file).getElementsByTagName("worksheets").item(0)).getElementsByTagName("worksheet");
                    for (int i = 0; i < sheets.getLength(); i++) {
                        String name = ((Element) sheets.item(i)).getAttribute("name");
                        tag(sb, "view/", "name", name, "contentUrl", item.name.replace(" ", "") + "/sheets/" + name.replace(" ", ""));
                    }
                    sb.append("</views>");
                }
                case "GET datasources/{id}/content", "GET workbooks/{id}/content" -> {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + item.fileName + "\"");
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(item.file));
                    return;
                }
                case "POST datasources" -> {
                    itemXml(sb, publish(ex, site, session[1]));
                    status = 201;
                }
                default -> throw missing;
            }
        } catch (Exception e) {
            String[] f = (e instanceof Failure ? e.getMessage() : "500000|Internal Server Error|" + e).split("\\|", 3);
            status = Integer.parseInt(f[0]) / 1000;
            sb.setLength(0);
            sb.append("<error code=\"" + f[0] + "\"><summary>" + f[1] + "</summary><detail>" + escape(f[2]) + "</detail></error>");
        }
        send(ex, status, "application/xml; charset=UTF-8",
            ("<tsResponse xmlns=\"http://tableau.com/api\">" + sb + "</tsResponse>").getBytes(UTF_8));
    }

    private void signIn(HttpExchange ex, StringBuilder sb) throws Exception {
        Element c = (Element) parse(ex.getRequestBody().readAllBytes()).getElementsByTagName("credentials").item(0);
        Site site = site(((Element) c.getElementsByTagName("site").item(0)).getAttribute("contentUrl"));
        boolean pat = c.hasAttribute("personalAccessTokenName");
        // Any personal access token signs in as the first user listed in site.properties, whereas
        // Tableau Server signs in as the user who owns the token.
        String user = pat ? site.owner : c.getAttribute("name");
        String secret = site.props.getProperty(pat ? "token." + c.getAttribute("personalAccessTokenName") : "user." + user + ".password", "");
        if (user == null || secret.isEmpty() || !secret.equals(c.getAttribute(pat ? "personalAccessTokenSecret" : "password"))) {
            throw new Failure("401001|Signin Error|Bad site, user or secret");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new String[]{site.url, user});
        tag(sb, "credentials", "token", token);
        tag(sb, "site/", "id", site.id(""), "contentUrl", site.url).append("</credentials>");
    }

    /** Overwrites a data source; parts: request_payload, then tableau_datasource. */
    private synchronized Item publish(HttpExchange ex, Site site, String user) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Matcher part = Pattern.compile("(?s)\r\n\r\n(.*?)\r\n" + Pattern.quote(body.substring(0, body.indexOf("\r\n")))).matcher(body);
        part.find();
        Document payload = parse(part.group(1).getBytes(ISO_8859_1));
        String name = xpath("//datasource/@name", payload), project = xpath("//project/@id", payload);
        Item old = items(site, "datasource").stream()
            .filter(i -> site.id(i.project).equals(project) && i.name.equals(name))
            .findFirst().orElseThrow(() -> new Failure("404011|Resource Not Found|No data source " + name));
        int current = revisions(old, new StringBuilder());
        Files.createDirectories(old.revision("").getParent());
        Files.copy(old.file, old.revision("." + current), StandardCopyOption.COPY_ATTRIBUTES);
        part.find();
        Files.write(old.file, part.group(1).getBytes(ISO_8859_1));
        Files.writeString(old.revision("." + (current + 1) + ".by"), user);
        return old;
    }

    private Site site(String url) throws IOException {
        Path dir = data.resolve(url.isEmpty() ? "_default" : url), file = dir.resolve("site.properties");
        if (!url.matches("[\\w-]*") || url.equals("_default") || !Files.isRegularFile(file)) {
            throw new Failure("401001|Signin Error|Unknown site " + url);
        }
        String text = Files.readString(file);
        Properties props = new Properties();
        props.load(new StringReader(text));
        Matcher owner = Pattern.compile("(?m)^user\\.(.+?)\\.password\\s*[=:]").matcher(text);
        return new Site(url, dir, props, owner.find() ? owner.group(1) : null);
    }

    private static List<Item> items(Site site, String kind) throws IOException {
        Pattern pattern = Pattern.compile("([^./][^/]*)/((.+)\\.t" + (kind.equals("workbook") ? "wb" : "ds") + "x?)");
        try (Stream<Path> files = Files.find(site.dir, 2, (f, a) -> a.isRegularFile())) {
            return files.sorted().map(f -> pattern.matcher(site.dir.relativize(f).toString())).filter(Matcher::matches)
                .map(m -> new Item(kind, site, m.group(1), site.dir.resolve(m.group()), m.group(2), m.group(3))).toList();
        }
    }

    /** Appends the revisions, the current one last; returns its number. */
    private static int revisions(Item item, StringBuilder sb) throws IOException {
        sb.append("<revisions>");
        for (int n = 1; ; n++) {
            Path file = item.revision("." + n), by = item.revision("." + n + ".by");
            boolean current = !Files.exists(file);
            file = current ? item.file : file;
            tag(sb, "revision", "revisionNumber", "" + n, "publishedAt", time(Files.getLastModifiedTime(file)), "sizeInBytes", "" + Files.size(file));
            tag(sb, "publisher/", "name", Files.exists(by) ? Files.readString(by) : item.site.owner).append("</revision>");
            if (current) {
                sb.append("</revisions>");
                return n;
            }
        }
    }

    private void itemXml(StringBuilder sb, Item item) throws Exception {
        Site site = item.site;
        tag(sb, item.kind, "id", item.id(), "name", item.name,
            "type", item.kind.equals("workbook") ? null : xpath("(//connection[@class!='federated'])[1]/@class", document(item.file)),
            "description", site.props.getProperty("description." + item.project + "/" + item.fileName),
            "createdAt", time((FileTime) Files.getAttribute(item.file, "creationTime")),
            "updatedAt", time(Files.getLastModifiedTime(item.file)),
            "webpageUrl", getURL() + "/#/" + (site.url.isEmpty() ? "" : "site/" + site.url + "/") + item.kind + "s/" + item.id());
        tag(sb, "project/", "id", site.id(item.project), "name", item.project).append("</" + item.kind + ">");
    }

    /** The XML of a .tds/.twb, or of the .tds/.twb inside a .tdsx/.twbx. */
    private static Document document(Path file) throws Exception {
        byte[] bytes = Files.readAllBytes(file);
        String name = file.toString();
        if (name.endsWith("x")) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes));
            String inner = name.substring(name.lastIndexOf('.'), name.length() - 1);
            while (!zip.getNextEntry().getName().endsWith(inner)) {
                // skip
            }
            bytes = zip.readAllBytes();
        }
        return parse(bytes);
    }

    private static String xpath(String expression, Node node) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, node);
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** Opens an element ("name/": empty) with the attributes that are not null. */
    private static StringBuilder tag(StringBuilder sb, String name, String... attributes) {
        sb.append('<').append(name.replace("/", ""));
        for (int i = 0; i < attributes.length; i += 2) {
            if (attributes[i + 1] != null) {
                sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
            }
        }
        return sb.append(name.endsWith("/") ? "/>" : ">");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String time(FileTime time) {
        return time.toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
