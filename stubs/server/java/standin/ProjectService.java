package standin;

/** The stand-in's routes shared by every module of a project: subcontractors and stores. */
class ProjectService {

    static void addRoutes() {
        StandInServer.route("GET", StandInServer.API + "SubCon/{p}/", StandInServer.list("subcons", "projId", "p"));
        StandInServer.route("GET", StandInServer.API + "Store/{p}/", StandInServer.list("stores", "projId", "p"));
    }
}
