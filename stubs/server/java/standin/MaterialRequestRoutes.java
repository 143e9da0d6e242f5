package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/** The stand-in's material management requests and transfers with their items, and the sub-areas, disciplines and heat and drum numbers their forms offer. */
class MaterialRequestRoutes {

    static void addRoutes() {
        String api = StandInServer.API;
        StandInServer.route("GET", api + "MatSubArea/{p}", StandInServer.list("matSubAreas", "project_id", "p"));
        StandInServer.route("GET", api + "MMDiscipline/{p}", StandInServer.list("mmDisciplines", "project_id", "p"));
        // The heat and drum numbers a material is held under; every material's for material 0.
        StandInServer.route("GET", api + "MMHeatNo/{p}/{mat}", request -> StandInServer.json(request.get("mat").equals("0")
                ? StandInServer.rows("mmHeatNumbers", "project_id", request.get("p"))
                : StandInServer.rows("mmHeatNumbers", "project_id", request.get("p"), "mat_id", request.get("mat"))));

        // Requests and transfers belong to the subcontractor of the store they are made from.
        StandInServer.route("GET", api + "MatReq/{p}/{sc}", StandInServer.list("mmMatReqs", "project_id", "p", "sc_id", "sc"));
        StandInServer.route("POST", api + "MatReq/{p}", save("mmMatReqs", "mat_req_id", (request, row) -> {
            JsonObject from = first("stores", "projId", request.get("p"), "storeName", text(row, "req_from"));
            row.addProperty("project_id", Integer.parseInt(request.get("p")));
            row.addProperty("sc_id", from.has("subconId") ? from.get("subconId").getAsInt() : 0);
            row.addProperty("store_name", text(first("stores", "storeId", text(row, "req_to_store_id")), "storeName"));
            row.addProperty("discipline", text(first("mmDisciplines", "project_id", request.get("p"), "id", text(row, "discipline_id")), "name"));
            row.addProperty("seq_no", seqNo(text(row, "mat_req_no")));
            row.addProperty("status_flg", "N");
            row.addProperty("pdf_flg", "N");
        }));
        // A request's items are keyed by their MR item number; a blank one gets the request's next.
        StandInServer.route("GET", api + "MatReqItems/{p}/{req}", StandInServer.list("mmMatReqItems", "mat_req_id", "req"));
        StandInServer.route("POST", api + "MatReqItems/{p}", save("mmMatReqItems", null, (request, row) -> {
            if (row.get("mr_item_no").getAsInt() == 0) {
                int last = 0;
                for (JsonObject item : StandInServer.rows("mmMatReqItems", "mat_req_id", text(row, "mat_req_id"))) {
                    last = Math.max(last, item.get("mr_item_no").getAsInt());
                }
                row.addProperty("mr_item_no", last + 1);
            }
            JsonObject code = first("materialCodes", "MatId", text(row, "mat_id"));
            for (String[] keys : new String[][] {{"mat_code1", "MatCode1"}, {"mat_descr", "mat_descr"}, {"item_nam", "item_nam"},
                    {"uom", "uom"}, {"size_desc", "size_desc"}, {"wall_thk", "wall_thk"}}) {
                row.addProperty(keys[0], text(code, keys[1]));
            }
            row.addProperty("po_no", text(first("mmPos", "po_id", text(row, "po_id")), "po_no"));
        }));
        StandInServer.route("DELETE", api + "MatReqItems/{p}/{req}/{item}", request -> {
            List<JsonObject> found = StandInServer.rows("mmMatReqItems", "mat_req_id", request.get("req"), "mr_item_no", request.get("item"));
            found.forEach(StandInServer.table("mmMatReqItems")::remove);
            return new StandInServer.Response(found.isEmpty() ? 404 : 200, "");
        });

        StandInServer.route("GET", api + "MMTransfer/{p}/{sc}", StandInServer.list("mmTransfers", "project_id", "p", "sc_id", "sc"));
        StandInServer.route("POST", api + "MMTransfer/{p}", save("mmTransfers", "transf_id", (request, row) -> {
            JsonObject from = first("stores", "storeId", text(row, "a_store_id"));
            JsonObject matReq = first("mmMatReqs", "mat_req_id", text(row, "mat_req_id"));
            row.addProperty("project_id", Integer.parseInt(request.get("p")));
            row.addProperty("sc_id", from.has("subconId") ? from.get("subconId").getAsInt() : 0);
            row.addProperty("a_store_name", text(from, "storeName"));
            row.addProperty("b_store_name", text(first("stores", "storeId", text(row, "b_store_id")), "storeName"));
            row.addProperty("mat_req_no", text(matReq, "mat_req_no"));
            row.addProperty("discipline_id", matReq.has("discipline_id") ? matReq.get("discipline_id").getAsInt() : 0);
            row.addProperty("discipline", text(matReq, "discipline"));
            row.addProperty("seq_no", seqNo(text(row, "transf_no")));
            row.addProperty("recv_flg", "N");
            row.addProperty("status_flg", "N");
        }));
        StandInServer.route("GET", api + "MMTransferItems/{p}/{t}", StandInServer.list("mmTransferItems", "transf_id", "t"));
        StandInServer.route("POST", api + "MMTransferItems/{p}", save("mmTransferItems", "transf_item_id", (request, row) -> {
            JsonObject code = first("materialCodes", "MatId", text(row, "mat_id"));
            for (String[] keys : new String[][] {{"mat_code1", "MatCode1"}, {"mat_code2", "MatCode2"}, {"mat_desc", "mat_descr"},
                    {"item_name", "item_nam"}, {"size_desc", "size_desc"}, {"wall_thk", "wall_thk"}}) {
                row.addProperty(keys[0], text(code, keys[1]));
            }
        }));
        StandInServer.route("DELETE", api + "MMTransferItems/{p}/{t}/{item}", StandInServer.delete("mmTransferItems", "transf_item_id", "item"));
    }

    /**
     * POST: the posted fields shaped as the table's first seeded row (numbers where it has numbers,
     * a blank number being 0; 400 when one is no number), what fill adds, and the next id under
     * idKey (none when null); answers 201 with the row.
     */
    private static StandInServer.Handler save(String table, String idKey, BiConsumer<StandInServer.Request, JsonObject> fill) {
        return request -> {
            JsonObject row = request.body;
            for (Map.Entry<String, JsonElement> key : StandInServer.table(table).get(0).getAsJsonObject().entrySet()) {
                String value = row.has(key.getKey()) ? row.get(key.getKey()).getAsString().trim() : "";
                if (!key.getValue().getAsJsonPrimitive().isNumber()) {
                    row.addProperty(key.getKey(), row.has(key.getKey()) ? row.get(key.getKey()).getAsString() : "");
                } else if (value.matches("-?\\d*(\\.\\d+)?")) {
                    row.addProperty(key.getKey(), value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value));
                } else {
                    return new StandInServer.Response(400, "{\"Message\":\"" + key.getKey() + " is no number\"}");
                }
            }
            fill.accept(request, row);
            if (idKey != null) {
                row.addProperty(idKey, StandInServer.nextId(table, idKey));
            }
            StandInServer.table(table).add(row);
            return new StandInServer.Response(201, row.toString());
        };
    }

    /** The number at the end of a transaction number, its sequence number (0 if none). */
    private static int seqNo(String number) {
        String digits = number.replaceAll("^.*?(\\d*)$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static JsonObject first(String table, String... keysAndValues) {
        List<JsonObject> found = StandInServer.rows(table, keysAndValues);
        return found.isEmpty() ? new JsonObject() : found.get(0);
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsString() : "";
    }
}
