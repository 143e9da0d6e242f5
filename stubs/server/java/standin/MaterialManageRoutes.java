package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/** The stand-in's material management routes: MRVs, MRIRs (and an MRIR item by its QR code) and MTN receives, with their items. */
class MaterialManageRoutes {

    static void addRoutes() {
        String api = StandInServer.API;
        // MRVs and MTN receives are listed by project only, MRIRs by project and subcontractor, as the app asks.
        StandInServer.route("GET", api + "MrvMM/{p}", StandInServer.list("mmMrvs", "project_id", "p"));
        StandInServer.route("POST", api + "MrvMM/{p}", save("mmMrvs", "mat_rcv_id", (request, row) -> {
            JsonObject po = first("mmPos", "po_id", text(row, "po_id"));
            JsonObject store = first("stores", "storeId", text(row, "store_id"));
            row.addProperty("project_id", Integer.parseInt(request.get("p")));
            row.addProperty("po_no", text(po, "po_no"));
            row.addProperty("discipline", text(po, "discipline"));
            row.addProperty("store_name", text(store, "storeName"));
            row.addProperty("sc_id", store.has("subconId") ? store.get("subconId").getAsInt() : 0);
            row.addProperty("seq_no", seqNo(text(row, "mat_rcv_no")));
        }));
        StandInServer.route("GET", api + "MrvMMItems/{p}/{mrv}", StandInServer.list("mmMrvItems", "mat_rcv_id", "mrv"));
        StandInServer.route("POST", api + "MrvMMItems/{p}", save("mmMrvItems", "rcv_item_id", (request, row) -> {
            material(row);
            row.addProperty("tc_code", text(first("mtcs", "tc_id", text(row, "tc_id")), "tc_code"));
        }));
        StandInServer.route("DELETE", api + "MrvMMItems/{p}/{mrv}/{item}", StandInServer.delete("mmMrvItems", "rcv_item_id", "item"));

        StandInServer.route("GET", api + "MrirMM/{p}/{sc}", StandInServer.list("mmMrirs", "project_id", "p", "mrir_sc_id", "sc"));
        StandInServer.route("POST", api + "MrirMM/{p}", save("mmMrirs", "mir_id", (request, row) -> {
            row.addProperty("project_id", Integer.parseInt(request.get("p")));
            row.addProperty("po_no", text(first("mmPos", "po_id", text(row, "po_id")), "po_no"));
            row.addProperty("mrv_number", text(first("mmMrvs", "mat_rcv_id", text(row, "mrv_id")), "mat_rcv_no"));
            row.addProperty("store_name", text(first("stores", "storeId", text(row, "store_id")), "storeName"));
            row.addProperty("sub_con_name", text(first("subcons", "subconId", text(row, "mrir_sc_id")), "name"));
            row.addProperty("seq_no", seqNo(text(row, "mir_no")));
        }));
        // The item a sticker's QR code names: MRIR number, MRIR item and PO item.
        StandInServer.route("GET", api + "MrirMM/{p}/{mirNo}/{mirItem}/{poItem}/FindQR", MaterialManageRoutes::findQr);
        // MRIR items sit under MrvMMItem. The app posts the MRIR item number as mr_item; it is read back as mir_item.
        StandInServer.route("GET", api + "MrvMMItem/{p}/{mir}", StandInServer.list("mmMrirItems", "mir_id", "mir"));
        StandInServer.route("POST", api + "MrvMMItem/{p}", save("mmMrirItems", "mir_item_id", (request, row) -> {
            if (row.has("mr_item")) {
                row.add("mir_item", row.remove("mr_item"));
            }
            material(row);
            row.addProperty("tc_code", text(first("mtcs", "tc_id", text(row, "tc_id")), "tc_code"));
        }));
        StandInServer.route("DELETE", api + "MrvMMItem/{p}/{mir}/{item}", StandInServer.delete("mmMrirItems", "mir_item_id", "item"));

        StandInServer.route("GET", api + "MTNReceiveMM/{p}", StandInServer.list("mmMtnReceives", "project_id", "p"));
        StandInServer.route("GET", api + "MTNReceiveItemMM/{p}/{rcv}", StandInServer.list("mmMtnReceiveItems", "rcv_id", "rcv"));
        StandInServer.route("DELETE", api + "MTNReceiveItemMM/{p}/{rcv}/{item}", StandInServer.delete("mmMtnReceiveItems", "rcv_item_id", "item"));
    }

    /**
     * POST: the posted fields shaped as the table's first seeded row (its keys the app reads back,
     * numbers where it has numbers, a blank number being 0), what fill looks up, and the next id; 201.
     */
    private static StandInServer.Handler save(String table, String idKey, BiConsumer<StandInServer.Request, JsonObject> fill) {
        StandInServer.Handler add = StandInServer.add(table, idKey);
        return request -> {
            JsonObject shape = StandInServer.table(table).get(0).getAsJsonObject();
            for (Map.Entry<String, JsonElement> key : shape.entrySet()) {
                JsonElement posted = request.body.get(key.getKey());
                boolean number = key.getValue().getAsJsonPrimitive().isNumber();
                if (posted == null && number) {
                    request.body.addProperty(key.getKey(), 0);
                } else if (posted == null) {
                    request.body.addProperty(key.getKey(), "");
                } else if (number) {
                    String value = posted.getAsString().trim();
                    request.body.addProperty(key.getKey(), value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value));
                }
            }
            fill.accept(request, request.body);
            return add.handle(request);
        };
    }

    /** The material's codes, description and size, by the row's mat_id. */
    private static void material(JsonObject row) {
        JsonObject code = first("materialCodes", "MatId", text(row, "mat_id"));
        row.addProperty("mat_code1", text(code, "MatCode1"));
        row.addProperty("mat_code2", text(code, "MatCode2"));
        row.addProperty("mat_descr", text(code, "mat_descr"));
        row.addProperty("size_desc", text(code, "size_desc"));
        row.addProperty("wall_thk", text(code, "wall_thk"));
        row.addProperty("uom", text(code, "uom"));
        if (row.has("item_nam")) {
            row.addProperty("item_nam", text(code, "item_nam"));
        }
    }

    /** GET: the MRIR item with its MRIR's, MRV's and PO's details, as one object; 404 when there is none. */
    private static StandInServer.Response findQr(StandInServer.Request request) {
        List<JsonObject> mrirs = StandInServer.rows("mmMrirs", "project_id", request.get("p"), "mir_no", request.get("mirNo"));
        List<JsonObject> items = mrirs.isEmpty() ? mrirs : StandInServer.rows("mmMrirItems", "mir_id", text(mrirs.get(0), "mir_id"),
                "mir_item", request.get("mirItem"), "po_item", request.get("poItem"));
        if (items.isEmpty()) {
            return new StandInServer.Response(404, "{\"Message\":\"No such MRIR item\"}");
        }
        JsonObject mrir = mrirs.get(0), item = items.get(0);
        JsonObject mrv = first("mmMrvs", "mat_rcv_id", text(mrir, "mrv_id"));
        JsonObject found = new JsonObject();
        for (String key : new String[] {"mir_id", "mir_no", "insp_date", "store_name", "po_no", "po_id"}) {
            found.add(key, mrir.get(key));
        }
        found.add("mrv_number", mrir.get("mrv_number"));
        found.add("mat_recv_date", mrv.has("recv_date") ? mrv.get("recv_date") : found.get("insp_date"));
        found.addProperty("discipline", text(first("mmPos", "po_id", text(mrir, "po_id")), "discipline"));
        found.add("client_mrir_no", mrir.get("subcon_mrir_no"));
        for (String key : new String[] {"srn_no", "tc_code", "mat_code1", "mat_id", "heat_no", "mir_item", "po_item",
                "acpt_qty", "rcv_qty", "drum_id", "drum_no"}) {
            found.add(key, item.get(key));
        }
        found.addProperty("client_rfi_no", "");
        found.addProperty("rfi_no", "");
        return StandInServer.json(found);
    }

    /** The number at the end of a transaction number, its sequence number (0 if none). */
    private static int seqNo(String number) {
        String digits = number.replaceAll("^.*?(\\d*)$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static JsonObject first(String table, String key, String value) {
        List<JsonObject> found = StandInServer.rows(table, key, value);
        return found.isEmpty() ? new JsonObject() : found.get(0);
    }

    private static String text(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsString() : "";
    }
}
