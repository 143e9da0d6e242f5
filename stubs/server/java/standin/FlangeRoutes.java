package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** The stand-in's flange joint service: a step's report numbers, the flange joints of the isometrics and their step updates. */
class FlangeRoutes {
    static final String BASE = StandInServer.ASMX + "FlangeJointService.asmx/";

    /** UpdateFlangeReport's ActivityId, as the joint's date key for that step; 4, the torque report, takes a torque report slot. */
    private static final Map<String, String> STEP_DATES = Map.of("1", "CleanDate", "2", "AlignDate", "3", "TightenDate", "5", "LeakTestDate");

    static void addRoutes() {
        StandInServer.route("GET", BASE + "GetReportNumbers", StandInServer.list("flangeReports", "projId", "ProjId", "activityId", "ActivityId"));
        // A joint's id by its isometric's title and its number, {"JointId":0} when there is none.
        StandInServer.route("GET", BASE + "GetJointId", request -> {
            List<JsonObject> found = joint(request);
            return StandInServer.json(Map.of("JointId", found.isEmpty() ? 0 : found.get(0).get("JointId").getAsInt()));
        });
        StandInServer.route("GET", BASE + "GetFlangeJointDetail", request -> {
            List<JsonObject> found = joint(request);
            return StandInServer.json(found.isEmpty() ? Map.of("JointId", 0) : found.get(0));
        });
        // Stores the joint's torque value, step dates and torque reports as sent; answers the rows changed.
        StandInServer.route("GET", BASE + "UpdateFlangeJoint", request -> {
            List<JsonObject> found = byId(request);
            for (JsonObject row : found) {
                row.addProperty("TorqueValue", Double.parseDouble(request.get("TorqueValue")));
                for (String key : STEP_DATES.values()) {
                    row.addProperty(key, request.get(key));
                }
                for (int i = 1; i <= 3; i++) {
                    row.addProperty("TorqueReportNo" + i, request.get("TorqueRepNo" + i));
                    row.addProperty("TorqueReportDate" + i, request.get("TorqueRepDate" + i));
                }
            }
            return StandInServer.json(Map.of("numberOfRows", found.size()));
        });
        // Records the joint under the step's report (a new report number joins the step's list) and dates the step
        // on the joint; the torque report goes into the first free torque report slot (the last when none is free).
        StandInServer.route("GET", BASE + "UpdateFlangeReport", request -> {
            String p = request.get("ProjId"), step = request.get("ActivityId"), reportNo = request.get("ReportNo");
            List<JsonObject> found = step.equals("4") || STEP_DATES.containsKey(step) ? byId(request) : List.of();
            if (found.isEmpty()) {
                return StandInServer.json(Map.of("numberOfRows", 0));
            }
            JsonObject joint = found.get(0);
            if (step.equals("4")) {
                int slot = 1;
                while (slot < 3 && !joint.get("TorqueReportNo" + slot).getAsString().isEmpty()) {
                    slot++;
                }
                joint.addProperty("TorqueReportNo" + slot, reportNo);
                joint.addProperty("TorqueReportDate" + slot, request.get("ReportDate"));
            } else {
                joint.addProperty(STEP_DATES.get(step), request.get("ReportDate"));
            }
            List<JsonObject> reports = StandInServer.rows("flangeReports", "projId", p, "activityId", step);
            if (reports.stream().noneMatch(report -> report.get("reportNumber").getAsString().equals(reportNo))) {
                JsonObject report = new JsonObject();
                report.addProperty("projId", Integer.parseInt(p));
                report.addProperty("activityId", Integer.parseInt(step));
                report.addProperty("reportNumber", reportNo);
                report.addProperty("reportDate", request.get("ReportDate"));
                report.addProperty("seqNo", reports.stream().mapToInt(r -> r.get("seqNo").getAsInt()).max().orElse(0) + 1);
                StandInServer.table("flangeReports").add(report);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("projId", Integer.parseInt(p));
            entry.addProperty("activityId", Integer.parseInt(step));
            entry.addProperty("reportNumber", reportNo);
            entry.addProperty("reportDate", request.get("ReportDate"));
            entry.addProperty("JointId", joint.get("JointId").getAsInt());
            entry.addProperty("torqueValue", Double.parseDouble(request.get("TorqueValue")));
            StandInServer.table("flangeReportJoints").add(entry);
            return StandInServer.json(Map.of("numberOfRows", 1));
        });
    }

    /** The flange joint of the request's isometric (found by title among the project's isometrics) and joint number. */
    private static List<JsonObject> joint(StandInServer.Request request) {
        List<JsonObject> isometrics = StandInServer.rows("isometrics", "projId", request.get("ProjId"), "isoTitle", request.get("IsoTitle"));
        return isometrics.isEmpty() ? List.of() : StandInServer.rows("flangeJoints", "projId", request.get("ProjId"),
                "IsoId", isometrics.get(0).get("isoId").getAsString(), "JointNo", request.get("JointNo"));
    }

    /** The project's flange joint of the request's JointId. */
    private static List<JsonObject> byId(StandInServer.Request request) {
        return StandInServer.rows("flangeJoints", "projId", request.get("ProjId"), "JointId", request.get("JointId"));
    }
}
