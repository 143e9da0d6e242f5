package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.BiConsumer;

/** The stand-in's piping material routes: MRVs, MRIRs, material transfers and MTN receives with their items, and material scopes. */
class PipingMaterialRoutes {

    static void addRoutes() {
        String api = StandInServer.API;
        // Lists are keyed by project and subcontractor, as every caller passes them.
        // An approved MRV's pdf_url is kept as a path on this service, as ProjectService.url makes it whole.
        StandInServer.route("GET", api + "MRV/{p}/{sc}", request -> {
            JsonArray mrvs = new JsonArray();
            for (JsonObject row : StandInServer.rows("mrvs", "projId", request.get("p"), "sc_id", request.get("sc"))) {
                JsonObject mrv = row.deepCopy();
                mrv.addProperty("pdf_url", ProjectService.url(text(row, "pdf_url")));
                mrvs.add(mrv);
            }
            return StandInServer.json(mrvs);
        });
        StandInServer.route("POST", api + "MRV/{p}", save("mrvs", "projId", "mat_rcv_id", (request, row) -> {
            JsonObject store = first("stores", "storeId", text(row, "store_id"));
            row.addProperty("sc_id", number(store, "subconId"));
            row.addProperty("store_name", text(store, "storeName"));
            row.addProperty("po_no", text(first("pos", "po_id", text(row, "po_id")), "po_no"));
            row.addProperty("seq_no", nextSeq("mrvs", "seq_no", "projId", request.get("p"), "sc_id", text(row, "sc_id")));
        }));
        StandInServer.route("GET", api + "MRVItems/{p}/{mrv}", StandInServer.list("mrvItems", "projId", "p", "mat_rcv_id", "mrv"));
        StandInServer.route("POST", api + "MRVItems/{p}", save("mrvItems", "projId", "rcv_item_id", (request, row) -> {
            material(row, "mat_descr");
            row.addProperty("tc_code", text(first("mtcs", "tc_id", text(row, "tc_id")), "tc_code"));
        }));
        StandInServer.route("DELETE", api + "MRVItems/{p}/{mrv}/{item}", StandInServer.delete("mrvItems", "rcv_item_id", "item"));

        StandInServer.route("GET", api + "MRIR/{p}/{sc}", StandInServer.list("mrirs", "projId", "p", "mrir_sc_id", "sc"));
        StandInServer.route("POST", api + "MRIR/{p}", save("mrirs", "projId", "mir_id", (request, row) -> {
            row.addProperty("sub_con_name", text(first("subcons", "subconId", text(row, "mrir_sc_id")), "name"));
            row.addProperty("po_no", text(first("pos", "po_id", text(row, "po_id")), "po_no"));
            row.addProperty("mrv_number", text(first("mrvs", "mat_rcv_id", text(row, "mrv_id")), "mat_rcv_no"));
            row.addProperty("store_name", text(first("stores", "storeId", text(row, "store_id")), "storeName"));
            row.addProperty("seq_no", nextSeq("mrirs", "seq_no", "projId", request.get("p"), "mrir_sc_id", text(row, "mrir_sc_id")));
        }));
        StandInServer.route("GET", api + "MRIRItems/{p}/{mir}", StandInServer.list("mrirItems", "projId", "p", "mir_id", "mir"));
        StandInServer.route("POST", api + "MRIRItems/{p}", save("mrirItems", "projId", "mir_item_id", (request, row) -> {
            material(row, "mat_descr");
            row.addProperty("tc_code", text(first("mtcs", "tc_id", text(row, "tc_id")), "tc_code"));
        }));
        StandInServer.route("DELETE", api + "MRIRItems/{p}/{mir}/{item}", StandInServer.delete("mrirItems", "mir_item_id", "item"));

        // A transfer belongs to the subcontractor of its "from" store.
        StandInServer.route("GET", api + "MatTransfer/{p}/{sc}", StandInServer.list("matTransfers", "proj_id", "p", "sc_id_a", "sc"));
        StandInServer.route("POST", api + "MatTransfer/{p}", save("matTransfers", "proj_id", "transf_id", (request, row) -> {
            JsonObject from = first("stores", "storeId", text(row, "store_id_a"));
            row.addProperty("sc_id_a", number(from, "subconId"));
            row.addProperty("sc_a_name", text(first("subcons", "subconId", text(row, "sc_id_a")), "name"));
            row.addProperty("store_a", text(from, "storeName"));
            row.addProperty("store_b", text(first("stores", "storeId", text(row, "store_id_b")), "storeName"));
            row.addProperty("seq_no", nextSeq("matTransfers", "seq_no", "proj_id", text(row, "proj_id"), "sc_id_a", text(row, "sc_id_a")));
        }));
        StandInServer.route("GET", api + "MatTransferItems/{p}/{t}", StandInServer.list("matTransferItems", "projId", "p", "transf_id", "t"));
        StandInServer.route("POST", api + "MatTransferItems/{p}", save("matTransferItems", "projId", "transf_item_id", (request, row) -> {
            material(row, "mat_desc");
            row.addProperty("item_name", text(row, "mat_desc"));
            row.add("trans_qty", row.get("no_of_pcs"));
        }));
        StandInServer.route("DELETE", api + "MatTransferItems/{p}/{t}/{item}", StandInServer.delete("matTransferItems", "transf_item_id", "item"));

        // A receive belongs to the subcontractor of the store it is received into.
        StandInServer.route("GET", api + "MTNReceive/{p}/{sc}", StandInServer.list("mtnReceives", "project_id", "p", "sc_id", "sc"));
        StandInServer.route("POST", api + "MTNReceive/{p}", save("mtnReceives", "project_id", "rcv_id", (request, row) -> {
            JsonObject store = first("stores", "storeId", text(row, "store_id"));
            JsonObject transfer = first("matTransfers", "transf_id", text(row, "transf_id"));
            row.addProperty("sc_id", number(store, "subconId"));
            row.addProperty("receive_store", text(store, "storeName"));
            row.addProperty("transf_no", text(transfer, "transf_no"));
            row.addProperty("to_store_id", number(transfer, "store_id_b"));
            row.addProperty("to_store_scname", text(first("subcons", "subconId", text(store, "subconId")), "name"));
            row.addProperty("cat_name", text(transfer, "cat_name"));
            row.addProperty("from_store", text(transfer, "store_a"));
            row.addProperty("trans_from_subcon", text(transfer, "sc_a_name"));
            row.addProperty("trans_from_sc_id", number(transfer, "sc_id_a"));
            row.addProperty("seq_no_int", nextSeq("mtnReceives", "seq_no_int", "project_id", request.get("p"), "sc_id", text(row, "sc_id")));
        }));

        StandInServer.route("GET", api + "MaterialManage/MatScope/{p}/", StandInServer.list("matScopes", "projId", "p"));
    }

    /** Every key the app reads back from a new row, with its value until the post or the server fills it. */
    private static final String TEMPLATES = "{"
            + "\"mrvs\": {\"mat_rcv_no\": \"\", \"seq_no\": 0, \"recv_date\": \"\", \"recv_by\": \"\", \"store_id\": 0, \"store_name\": \"\","
            + " \"sc_id\": 0, \"delivery_point\": \"\", \"ship_no\": \"\", \"po_id\": 0, \"po_no\": \"\", \"ship_mode\": \"\", \"supplier\": \"\","
            + " \"srn_no\": \"\", \"item_descr\": \"\", \"pdf_flg\": \"N\", \"pdf_url\": \"\", \"subcon_mrv_no\": \"\", \"remarks\": \"\", \"apprv_complt_date\": \"\"},"
            + "\"mrvItems\": {\"mat_rcv_id\": 0, \"mat_id\": 0, \"po_item\": \"\", \"mr_item\": \"\", \"recv_qty\": 0, \"heat_no\": \"\", \"act_len\": 0,"
            + " \"tc_id\": 0, \"status_id\": 0, \"ctrl_no\": \"\", \"bc_id\": \"\", \"srn_qty\": 0, \"srn_no\": \"\", \"unit_weight\": 0, \"irn_no\": \"\","
            + " \"tc_code\": \"\", \"status_code\": \"\", \"remarks\": \"\"},"
            + "\"mrirs\": {\"mir_no\": \"\", \"subcon_mrir_no\": \"\", \"seq_no\": 0, \"create_by\": \"\", \"mrir_sc_id\": 0, \"sub_con_name\": \"\","
            + " \"po_id\": 0, \"po_no\": \"\", \"insp_date\": \"\", \"srn_no\": \"\", \"ship_no\": \"\", \"supplier_vendorname\": \"\", \"mode_of_shipment\": \"\","
            + " \"invoice_no\": \"\", \"pkg_list_no\": \"\", \"bl_awb_twbno\": \"\", \"mrv_id\": 0, \"mrv_number\": \"\", \"store_id\": 0, \"store_name\": \"\","
            + " \"pdf_flg\": \"N\", \"pdf_url\": \"\", \"remarks\": \"\", \"apprv_complt_date\": \"\"},"
            + "\"mrirItems\": {\"mir_id\": 0, \"po_item\": \"\", \"mir_item\": \"\", \"mat_id\": 0, \"rcv_qty\": 0, \"acpt_qty\": 0, \"as_per_pl_qty\": 0,"
            + " \"heat_no\": \"\", \"paint_sys\": \"\", \"drum_id\": 0, \"drum_no\": \"\", \"tc_id\": 0, \"tc_code\": \"\", \"substore_id\": 0, \"store_l1\": \"\","
            + " \"unit_weight\": 0, \"total_wt\": 0, \"cevalue\": 0, \"exc_qty\": 0, \"sh_qty\": 0, \"damag_qty\": 0, \"ncr_qty\": 0, \"status\": \"\","
            + " \"srn_no\": \"\", \"remarks\": \"\"},"
            + "\"matTransfers\": {\"transf_no\": \"\", \"seq_no\": 0, \"mat_scope_code\": \"\", \"create_date\": \"\", \"create_by\": \"\", \"store_id_a\": 0,"
            + " \"store_id_b\": 0, \"sc_id_a\": 0, \"sc_a_name\": \"\", \"store_a\": \"\", \"store_b\": \"\", \"cat_id\": 0, \"cat_name\": \"\", \"doc_ref_no\": \"\","
            + " \"remarks\": \"\"},"
            + "\"matTransferItems\": {\"transf_id\": 0, \"mat_id\": 0, \"heat_no\": \"\", \"paint_code\": \"\", \"top_color\": \"\", \"box_no\": \"\","
            + " \"no_of_pcs\": 0, \"pipe_len\": 0, \"receive_date\": \"\", \"remarks\": \"\"},"
            + "\"mtnReceives\": {\"transf_id\": 0, \"rcv_number\": \"\", \"rcv_date\": \"\", \"rcv_by\": \"\", \"container_no\": \"\", \"packing_list_no\": \"\","
            + " \"store_id\": 0, \"apprv_complt_date\": \"\", \"remarks\": \"\"}"
            + "}";

    /**
     * POST: a new row from the table's template, the posted fields (a blank one keeps a number's
     * default), the project from the path unless posted, what fill looks up, and the next id; 201.
     */
    private static StandInServer.Handler save(String table, String projectKey, String idKey, BiConsumer<StandInServer.Request, JsonObject> fill) {
        return request -> {
            JsonObject row = JsonParser.parseString(TEMPLATES).getAsJsonObject().getAsJsonObject(table);
            for (String key : request.body.keySet()) {
                JsonElement value = request.body.get(key);
                JsonElement old = row.get(key);
                if (!(value.getAsString().trim().isEmpty() && old != null && old.getAsJsonPrimitive().isNumber())) {
                    row.add(key, value);
                }
            }
            if (!row.has(projectKey)) {
                row.addProperty(projectKey, request.get("p"));
            }
            fill.accept(request, row);
            row.addProperty(idKey, StandInServer.nextId(table, idKey));
            StandInServer.table(table).add(row);
            return new StandInServer.Response(201, row.toString());
        };
    }

    /** The material code fields of the row's mat_id, the description under descrKey. */
    private static void material(JsonObject row, String descrKey) {
        JsonObject code = first("materialCodes", "MatId", text(row, "mat_id"));
        row.addProperty("mat_code1", text(code, "MatCode1"));
        row.addProperty("mat_code2", text(code, "MatCode2"));
        row.addProperty("size_desc", text(code, "size_desc"));
        row.addProperty("wall_thk", text(code, "wall_thk"));
        row.addProperty(descrKey, text(code, "mat_descr"));
        row.addProperty("uom", text(code, "uom"));
    }

    /** The first row whose key holds the value, or an empty one. */
    private static JsonObject first(String table, String key, String value) {
        List<JsonObject> found = StandInServer.rows(table, key, value);
        return found.isEmpty() ? new JsonObject() : found.get(0);
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsString() : "";
    }

    private static int number(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsInt() : 0;
    }

    /** One more than the highest seqKey among the rows with the given keys and values. */
    private static int nextSeq(String table, String seqKey, String... keysAndValues) {
        int max = 0;
        for (JsonObject row : StandInServer.rows(table, keysAndValues)) {
            max = Math.max(max, row.get(seqKey).getAsInt());
        }
        return max + 1;
    }
}
