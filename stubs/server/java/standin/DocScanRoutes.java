package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The stand-in's document scan routes: scanned files found by document number, downloaded by id and uploaded (kept in memory, Base64 in their rows). */
class DocScanRoutes {

    static void addRoutes() {
        String files = CentralService.BASE + "AmoghAppsApi/api/DocScanFile/";
        StandInServer.route("GET", files + "{id}/download", DocScanRoutes::download);
        StandInServer.route("GET", files + "{p}/{docNo}", DocScanRoutes::search);
        StandInServer.route("POST", files + "{p}", DocScanRoutes::upload);
    }

    /** A file's row without its bytes, as the lists answer it. */
    private static JsonObject listed(JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.remove("file_data");
        return copy;
    }

    /** The project's files whose doc_no holds the text, ignoring case. */
    private static StandInServer.Response search(StandInServer.Request request) {
        String text = request.get("docNo").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : StandInServer.rows("docScanFiles", "project_id", request.get("p"))) {
            if (row.get("doc_no").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                found.add(listed(row));
            }
        }
        return StandInServer.json(found);
    }

    /** The file's bytes as uploaded; 404 for an unknown id. */
    private static StandInServer.Response download(StandInServer.Request request) {
        List<JsonObject> found = StandInServer.rows("docScanFiles", "scan_id", request.get("id"));
        return found.isEmpty() ? new StandInServer.Response(404, "")
                : new StandInServer.Response(200, Base64.getDecoder().decode(found.get(0).get("file_data").getAsString()));
    }

    /**
     * A multipart upload: its fields and the file (part "file") become a new row of the project,
     * with the next scan_id, today's date and the category's name; 400 without a file.
     */
    private static StandInServer.Response upload(StandInServer.Request request) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(request.contentType);
        if (!boundary.find()) {
            return new StandInServer.Response(400, "");
        }
        // Latin-1 keeps one char a byte, so the file's bytes come back as they were sent.
        String body = new String(request.raw, StandardCharsets.ISO_8859_1);
        JsonObject row = new JsonObject();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find() || name.start() > head || !part.endsWith("\r\n")) {
                continue;
            }
            byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(1).equals("file")) {
                row.addProperty("file_data", Base64.getEncoder().encodeToString(content));
            } else {
                row.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        if (!row.has("file_data")) {
            return new StandInServer.Response(400, "");
        }
        String p = request.get("p");
        List<JsonObject> category = StandInServer.rows("docScanCategories", "doc_cat_id", row.get("doc_cat_id").getAsString());
        row.addProperty("project_id", Integer.parseInt(p));
        row.addProperty("doc_cat_id", Integer.parseInt(row.get("doc_cat_id").getAsString()));
        row.addProperty("joint_id", Integer.parseInt(row.get("joint_id").getAsString()));
        row.addProperty("cat_name", category.isEmpty() ? "" : category.get(0).get("cat_name").getAsString());
        row.addProperty("create_date", new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date()));
        row.addProperty("doc_dir_path", "DocScan/" + p + "/" + row.get("doc_no").getAsString());
        row.addProperty("scan_id", StandInServer.nextId("docScanFiles", "scan_id"));
        StandInServer.table("docScanFiles").add(row);
        return new StandInServer.Response(201, listed(row).toString());
    }
}
