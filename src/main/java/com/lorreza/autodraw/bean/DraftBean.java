/*
 * Plain holder for a draft's file name and path. The name has a setter but no getter; DraftAdapter
 * reads the path to decode the thumbnail and to delete the file.
 */
package com.lorreza.autodraw.bean;

/**
 * 草稿：文件名和完整路径
 */
public class DraftBean {
    private String draftName;
    private String draftPath;

    public void setDraftName(String draftName) {
        this.draftName = draftName;
    }

    public String getDraftPath() {
        return draftPath;
    }

    public void setDraftPath(String draftPath) {
        this.draftPath = draftPath;
    }
}
