package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.Consumer;

/** The stand-in's ESD reports with their items, and job-card MIVs with their materials, revisions and spools, and the subcontractors' job cards. */
class EsdJobcardRoutes {

    static void addRoutes() {
        String api = StandInServer.API;
        // Reports and MIVs are listed by project and subcontractor, their lines by project and report or MIV.
        StandInServer.route("GET", api + "ESD/{p}/{sc}", StandInServer.list("esds", "proj_id", "p", "sc_id", "sc"));
        StandInServer.route("POST", api + "ESD/{p}", save("esds", "proj_id", "excp_id", row -> {
            JsonObject mrv = first("mrvs", "mat_rcv_id", text(row, "mat_rcv_id"));
            row.addProperty("mat_rcv_no", text(mrv, "mat_rcv_no"));
            row.addProperty("store_name", text(mrv, "store_name"));
            row.addProperty("sc_name", text(first("subcons", "subconId", text(row, "sc_id")), "name"));
            row.addProperty("seq_no", nextSeq("esds", "proj_id", text(row, "proj_id"), "sc_id", text(row, "sc_id")));
        }));
        StandInServer.route("GET", api + "ESDItems/{p}/{excp}", StandInServer.list("esdItems", "proj_id", "p", "excp_id", "excp"));
        StandInServer.route("POST", api + "ESDItems/{p}", save("esdItems", "proj_id", "excp_item_id", row -> {
            JsonObject code = material(row);
            row.addProperty("mat_code2", text(code, "MatCode2"));
        }));
        StandInServer.route("DELETE", api + "ESDItems/{p}/{parent}/{id}", remove("esdItems", "proj_id", "excp_id", "excp_item_id"));

        StandInServer.route("GET", api + "SpoolJobcard/{p}/{sc}/", StandInServer.list("spoolJobcards", "proj_id", "p", "sc_id", "sc"));

        StandInServer.route("GET", api + "JobcardMIV/{p}/{sc}", StandInServer.list("jobcardMivs", "proj_id", "p", "sc_id", "sc"));
        StandInServer.route("POST", api + "JobcardMIV/{p}", save("jobcardMivs", "proj_id", "issue_id", row -> {
            row.addProperty("wo_name", text(first("spoolJobcards", "wo_id", text(row, "wo_id")), "wo_name"));
            row.addProperty("sub_con_name", text(first("subcons", "subconId", text(row, "sc_id")), "name"));
            row.addProperty("mat_sc_name", text(first("subcons", "subconId", text(row, "mat_sc_id")), "name"));
            row.addProperty("store_name", text(first("stores", "storeId", text(row, "store_id")), "storeName"));
            row.addProperty("create_date", text(row, "issue_date"));
            row.addProperty("update_date", text(row, "issue_date"));
            row.addProperty("seq_no", nextSeq("jobcardMivs", "proj_id", text(row, "proj_id"), "sc_id", text(row, "sc_id")));
        }));
        StandInServer.route("GET", api + "JobcardMivMat/{p}/{issue}", StandInServer.list("jobcardMivMats", "proj_id", "p", "issue_id", "issue"));
        StandInServer.route("POST", api + "JobcardMivMat/{p}", save("jobcardMivMats", "proj_id", "issue_item_id", EsdJobcardRoutes::material));
        StandInServer.route("DELETE", api + "JobcardMivMat/{p}/{parent}/{id}", remove("jobcardMivMats", "proj_id", "issue_id", "issue_item_id"));
        StandInServer.route("GET", api + "JobcardMivRev/{p}/{issue}", StandInServer.list("jobcardMivRevs", "project_id", "p", "issue_id", "issue"));
        StandInServer.route("POST", api + "JobcardMivRev/{p}", save("jobcardMivRevs", "project_id", "issue_rev_id", row ->
                row.addProperty("issue_no", text(first("jobcardMivs", "issue_id", text(row, "issue_id")), "issue_no"))));
        StandInServer.route("DELETE", api + "JobcardMivRev/{p}/{parent}/{id}", remove("jobcardMivRevs", "project_id", "issue_id", "issue_rev_id"));
        // A spool on an MIV is known by its id; its isometric and number come from the project's spools.
        StandInServer.route("GET", api + "JobcardMivSpool/{p}/{issue}", StandInServer.list("jobcardMivSpools", "proj_id", "p", "issue_id", "issue"));
        StandInServer.route("POST", api + "JobcardMivSpool/{p}", save("jobcardMivSpools", "proj_id", "sek_key", row -> {
            JsonObject spool = first("spools", "SpoolId", text(row, "spl_id"));
            row.addProperty("iso_id", spool.has("isoId") ? spool.get("isoId").getAsInt() : 0);
            row.addProperty("iso_title1", text(spool, "IsoTitle1"));
            row.addProperty("spool", text(spool, "PieceNo"));
            row.addProperty("jc_no", text(first("jobcardMivs", "issue_id", text(row, "issue_id")), "wo_name"));
        }));
        StandInServer.route("DELETE", api + "JobcardMivSpool/{p}/{parent}/{id}", remove("jobcardMivSpools", "proj_id", "issue_id", "spl_id"));
    }

    /** Every key the app reads back from a new row, with its value until the post or the server fills it. */
    private static final String TEMPLATES = "{"
            + "\"esds\": {\"rep_no\": \"\", \"seq_no\": 0, \"mat_rcv_id\": 0, \"mat_rcv_no\": \"\", \"rep_date\": \"\", \"trans_recv_id\": 0,"
            + " \"trans_recv_no\": \"\", \"sc_id\": 0, \"sc_name\": \"\", \"created_by\": \"\", \"esd_source\": \"\", \"add_issue_rcv_id\": 0,"
            + " \"add_issue_no\": \"\", \"store_name\": \"\", \"remarks\": \"\", \"apprv_complt_date\": \"\"},"
            + "\"esdItems\": {\"excp_id\": 0, \"mat_id\": 0, \"po_item\": \"\", \"mir_item\": \"\", \"excp_flg\": \"N\", \"excp_qty\": 0,"
            + " \"heat_no\": \"\", \"clear_date\": \"\", \"esd_source\": \"\", \"remarks\": \"\"},"
            + "\"jobcardMivs\": {\"issue_no\": \"\", \"issue_date\": \"\", \"issue_by\": \"\", \"wo_id\": 0, \"sc_id\": 0, \"store_id\": 0,"
            + " \"mivr_no\": \"\", \"mat_sc_id\": 0, \"remarks\": \"\"},"
            + "\"jobcardMivMats\": {\"issue_id\": 0, \"issue_rev_id\": 0, \"mat_id\": 0, \"heat_no\": \"\", \"ps\": \"\", \"ctrl_no\": \"\","
            + " \"qty\": 0, \"pipe_pieces\": 0, \"remarks\": \"\"},"
            + "\"jobcardMivRevs\": {\"issue_id\": 0, \"rev_no\": \"\", \"mivr_no\": \"\", \"rev_created_at\": \"\", \"rev_issue_by\": \"\","
            + " \"pdf_flg\": \"N\", \"rev_remarks\": \"\"},"
            + "\"jobcardMivSpools\": {\"issue_id\": 0, \"spl_id\": 0, \"rfid\": \"\", \"sheet\": \"\", \"remarks\": \"\"}"
            + "}";

    /**
     * POST: a new row from the table's template and the posted fields (a blank one keeps a number's
     * default), the project from the path, what fill looks up, and the next id; 201.
     */
    private static StandInServer.Handler save(String table, String projectKey, String idKey, Consumer<JsonObject> fill) {
        return request -> {
            JsonObject row = JsonParser.parseString(TEMPLATES).getAsJsonObject().getAsJsonObject(table);
            for (String key : request.body.keySet()) {
                JsonElement value = request.body.get(key);
                JsonElement old = row.get(key);
                if (!(value.getAsString().trim().isEmpty() && old != null && old.getAsJsonPrimitive().isNumber())) {
                    row.add(key, value);
                }
            }
            row.addProperty(projectKey, Integer.parseInt(request.get("p")));
            fill.accept(row);
            row.addProperty(idKey, StandInServer.nextId(table, idKey));
            StandInServer.table(table).add(row);
            return new StandInServer.Response(201, row.toString());
        };
    }

    /** DELETE: removes the project's line {id} of the report or MIV {parent}; 404 when there is none. */
    private static StandInServer.Handler remove(String table, String projectKey, String parentKey, String idKey) {
        return request -> {
            List<JsonObject> found = StandInServer.rows(table, projectKey, request.get("p"), parentKey, request.get("parent"), idKey, request.get("id"));
            found.forEach(StandInServer.table(table)::remove);
            return new StandInServer.Response(found.isEmpty() ? 404 : 200, "");
        };
    }

    /** Fills the row's material code fields from its mat_id, and gives the code found. */
    private static JsonObject material(JsonObject row) {
        JsonObject code = first("materialCodes", "MatId", text(row, "mat_id"));
        row.addProperty("mat_code1", text(code, "MatCode1"));
        row.addProperty("size_desc", text(code, "size_desc"));
        row.addProperty("wall_thk", text(code, "wall_thk"));
        row.addProperty("uom", text(code, "uom"));
        row.addProperty("mat_descr", text(code, "mat_descr"));
        return code;
    }

    /** The first row whose key holds the value, or an empty one. */
    private static JsonObject first(String table, String key, String value) {
        List<JsonObject> found = StandInServer.rows(table, key, value);
        return found.isEmpty() ? new JsonObject() : found.get(0);
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsString() : "";
    }

    /** One more than the highest seq_no among the rows with the given keys and values. */
    private static int nextSeq(String table, String... keysAndValues) {
        int max = 0;
        for (JsonObject row : StandInServer.rows(table, keysAndValues)) {
            max = Math.max(max, row.get("seq_no").getAsInt());
        }
        return max + 1;
    }
}
