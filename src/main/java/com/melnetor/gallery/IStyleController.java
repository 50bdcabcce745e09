/*
 * One implementation answers for every row, so edit-list checks and changes made from any row act
 * on the same selection and the same Style.
 */
package com.melnetor.gallery;

import java.util.List;

/**
 * The grid's mode (Style) and its edit selection, shared by the row adapter and each row's grid.
 */
public interface IStyleController {
    Style getStyle();

    boolean changeMode();

    boolean isNormalMode();

    boolean containsInEditList(GalleryUtil.PhotoInfo info);

    void addIntoEditList(GalleryUtil.PhotoInfo info);

    void removeFromEditList(GalleryUtil.PhotoInfo info);

    List<GalleryUtil.PhotoInfo> getEditList();

    boolean enableLongClick();

    boolean enableBrowse();
}
