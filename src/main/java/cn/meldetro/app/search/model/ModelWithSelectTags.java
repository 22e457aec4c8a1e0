/*
 * Pairs a tag with a selection flag, false until set.
 */
package cn.meldetro.app.search.model;

import cn.meldetro.ctrl.models.ModTag;

public class ModelWithSelectTags {
    public boolean isSelect = false;

    public ModTag tag;
}
