/*
 * Plain mutable holder for one material-receipt record, read by QRStickerGenerator to print a
 * sticker and build its QR text. ParseMirQR fills only mrirNo, poItem, mirItem, matCode1, itemSize
 * and longDesc and leaves the rest null or zero, while the full constructor sets every field.
 */
package com.dranelor.amoghprogress.utility;

public class MrvQRItem {
    public String poNo;             // PO-NO
    public String mrirNo;           // MR-IR-NO
    public String matCode1;         // MAT-CODE1
    public String longDesc;         // LONG-DESC
    public String poItem;           // PO-ITEM
    public String poItemPrefix;     // PO-ITEM(WITH PREFIX)
    public String mtcNo;            // MTC-NO
    public String areaTieIn;       // AREA/TIE-IN
    public String pipeNumber;       // PIPE-NUMBER
    public String itemName;         // ITEM-NAME
    public String itemSize;         // ITEM-SIZE
    public String mirItem;          // MIR-ITEM
    public String heatNo;           // HEAT-NO
    /**
     * Primitive, so it is 0.0 when the no-argument constructor is used, and the sticker prints it
     * in Java's double form.
     */
    public double aceGlobalQty;     // ACE-GLOB-QTY

    public MrvQRItem() {}

    /**
     * Parameter order differs from the field order above: poItemPrefix comes before poItem, and
     * heatNo sits between mirItem and mtcNo, so positional callers must follow this list.
     */
    public MrvQRItem(String poNo, String mrirNo, String matCode1, String longDesc,
                      String poItemPrefix, String poItem, String mirItem, String heatNo,
                      String mtcNo, String itemName, String itemSize,
                      String pipeNumber, String areaTieIn, double aceGlobalQty) {
        this.poNo = poNo;
        this.mrirNo = mrirNo;
        this.matCode1 = matCode1;
        this.longDesc = longDesc;
        this.poItemPrefix = poItemPrefix;
        this.poItem = poItem;
        this.mirItem = mirItem;
        this.heatNo = heatNo;
        this.mtcNo = mtcNo;
        this.itemName = itemName;
        this.itemSize = itemSize;
        this.pipeNumber = pipeNumber;
        this.areaTieIn = areaTieIn;
        this.aceGlobalQty = aceGlobalQty;
    }

}
