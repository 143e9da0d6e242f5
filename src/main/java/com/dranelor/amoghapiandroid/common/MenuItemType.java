package com.dranelor.amoghapiandroid.common;

/**
 * List of all the menu item types that is used to represent each menu and sub menu item
 * that to be created and the action that are to be performed
 */

public enum MenuItemType {
    /**
     * ordinal() follows declaration order, so inserting or reordering constants shifts the ordinal
     * of every later one. Renaming a constant changes name() and what valueOf() accepts.
     */
    Header,

    Project,

    Logout,

    BasicItem,
    AddProject,
    AddProjectAuto,
    Isometrics,
    ScanFlangeJointBarcode,
    ScanSpoolBarcode,
    ScanSpoolBarcodeMap,
    ScanIsometricBarcode,
    MaterialCatalog,
    SpoolLocationList,
    TestPackageStatus,
    Material,
    FitUpEntryShop,
    TackWeldEntryShop,
    FitUpEntrySite,
    WeldingEntryShop,
    WeldingEntrySite,
    NdeEntryShop,
    NdeEntrySite,
    WelderRepairPercent,
    SpoolMovement,
    SpoolMovementEdit,
    Welder,
    SpoolPiece,
    View3D,
    Revision,
    Information,

    BasicTables,
    FitUpWeldPrefixTable,
    NdtPrefixTable,
    StoreSettingTable,
    SpoolTransSettingTable,

    FlangeJointStatus,

    EntryHistory,
    SpoolPaintReportNos,
    SpoolPaintRequest,

    StructureDrawing,
    StructureMaster,

    AssemblyStatus,
    AssemblyStatusUpdate,
    AssemblyLocation,
    AssemblyMapView,
    AssemblyPaintReq,
    AssemblyPaintUpdate,
    AssemblyMovement,

    MaterialManagementHome,
    MRV,
    MRIR_PreInspection,
    MRIR_PostInspection,
    ESD,
    MaterialTransfer,
    MaterialTransferReceive,
    MaterialReturn,
    /**
     * Two separate constants share this line; each still has its own ordinal in declaration order.
     */
    AdditionalMIV, ViewMrirDetailsByQRCode,

    ReportsList,
    SignedReportsPDF,
    ScanDocuments, RFI;

    private MenuItemType() {
    }
}
