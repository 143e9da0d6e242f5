/*
 * Shared string keys for the intent extras passed between the document-scan screens, plus integer
 * document category ids. DocScanTools.GetIntent and DocScanFilesActivity write these keys and
 * DocScanAddFileActivity reads them, so the key text must match on both sides. Each NDE category
 * id is what DocScanTools.showScanDocNDE returns for its code.
 */
package com.dranelor.amoghprogress.documents;

public class DocScanKeys {

    public static final String ARG_FILE_ID = "arg_file_id";
    public static final String ARG_FILE_LABEL = "arg_file_label";
    public static final String ARG_FILE_NAME = "arg_file_name";
    public static final String ARG_ISO_TITLE = "arg_iso_title";
    public static final String ARG_JOINT_TITLE = "arg_joint_title";
    public static final String ARG_JOINT_ID = "arg_joint_id";
    public static final String ARG_DOC_NO = "arg_doc_no";
    public static final String ARG_CAT_ID = "arg_cat_id";
    public static final String ARG_CAT_NAME = "arg_cat_name";

    public static final String ADD_FILE_REQUEST_CODE = "add_new_file";

    public static final String ARG_SHOW_FILES_NEXT = "arg_show_file_next";
    public static final String ADD_DOCUMENT_REQ_CODE = "add_doc";

    /**
     * Each of these ids is returned by showScanDocNDE for exactly one code. Whichever id reaches
     * DocScanAddFileActivity is sent as doc_cat_id on upload.
     */
    public static final int PWHT_CAT_ID = 4;
    public static final int HT_CAT_ID = 12;
    public static final int PMI_CAT_ID = 13;
    public static final int FT_CAT_ID = 14;
    public static final int LT_CAT_ID = 15;
    public static final int UT1_CAT_ID = 16;
    public static final int UT2_CAT_ID = 17;
    public static final int TOFD_CAT_ID = 18;

    public static final int PT_CAT_ID = 9;
    public static final int MT_CAT_ID = 10;
    public static final int RT1_CAT_ID = 7;
    public static final int RT2_CAT_ID = 8;

    /**
     * GetIntent always sends WELDING_CAT_NAME as the category name, whatever category id it is
     * given.
     */
    public static final String WELDING_CAT_NAME = "WELDING";
    public static final int WELDING_CAT_ID = 6;

    public static final String FITUP_CAT_NAME = "FITUP";
    public static final int FITUP_CAT_ID = 5;


}
