/*
 * Caches card attachments by aid in a map and in one list sorted by type 3, which getAll returns
 * for any requested type. Updates re-sort the list through getSortId, and inserts add to the list
 * only for new aids. clean deletes every attachment from the database and from memory, whatever
 * time it is given. groupSort builds a display order from any attachment list.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 所有名片附件的缓存
 */
public class TableCardAttachment extends TableBase<ModCardAttachment> implements DefineFace
{

    public static final int MAX_ATTACHMENTS_COUNT = 10;
    private HashMap<String, ModCardAttachment> m_cardAttachmentsMap = new HashMap<String, ModCardAttachment>();
    private ArrayListSort<ModCardAttachment> m_cardAttachments = new ArrayListSort<ModCardAttachment>(3);

    public TableCardAttachment(MCApplication context, GaoSQLiteBase base)
    {
        super(context, base, ModCardAttachment.class);
    }

    @Override
    protected void final_update(ModCardAttachment last, ModCardAttachment one, int copyType)
    {
        // The position is read before the copy, while last still holds its old keys, and is then
        // passed to q_sort.
        int id = -1;
        boolean isSame = last.equals(one);
        if(!isSame)
        {
            id = LocalApi.getSortId(m_cardAttachments, one, last);
        }
        JsonUtil.copyShallow(one, last, copyType);
        if(!isSame)
        {
            m_cardAttachments.q_sort(id);
        }
    }

    @Override
    protected void final_insert(ModCardAttachment one)
    {
        // A repeated aid replaces the map entry but is not added to the list again, so the list
        // keeps the earlier instance and size() counts distinct aids.
        if (m_cardAttachmentsMap.get(one.aid) == null){
            LocalApi.insert(m_cardAttachments, one);
        }
        m_cardAttachmentsMap.put(one.aid, one);
    }

    @Override
    protected void final_clear()
    {
        m_cardAttachments.clear();
        m_cardAttachmentsMap.clear();
    }

    @Override
    protected void final_read2Mem(List<ModCardAttachment> all)
    {
        if(m_cardAttachments.size() == 0)
        {
            for(ModCardAttachment one : all)
            {
                m_cardAttachmentsMap.put(one.aid, one);
                m_cardAttachments.add(one);
            }
            m_cardAttachments.q_sort();
        }
    }

    @Override
    public ModCardAttachment get(ModCardAttachment one){
        return m_cardAttachmentsMap.get(one.aid);
    }

    public ModCardAttachment getById(String aid){
        return m_cardAttachmentsMap.get(aid);
    }

    @Override
    public ArrayListSort<ModCardAttachment> getAll(int type)
    {
        return m_cardAttachments;
    }

    //分组（未同步在前，已同步在后），各组按创建时间倒序排序
    public List<ModCardAttachment> groupSort(List<ModCardAttachment> list){
        // Records with a nonzero _status form the first group, and those with _status 0 form the
        // second. Returns a new list and leaves the argument's order untouched.
        List<ModCardAttachment> groupOff = new ArrayList<ModCardAttachment>();
        List<ModCardAttachment> groupSyc = new ArrayList<ModCardAttachment>();
        for(ModCardAttachment one : list)
        {
            if(one._status == 0){
                groupSyc.add(one);
            }else{
                groupOff.add(one);
            }
        }
        sortByCreateTime(groupOff);
        sortByCreateTime(groupSyc);
        groupOff.addAll(groupSyc);
        return groupOff;
    }

    public void sortByCreateTime(List<ModCardAttachment> groupList) {
        if (groupList == null || groupList.isEmpty()) {
            return;
        }
        // Comparing rhs to lhs reverses the natural order, so later createtime values come first.
        Collections.sort(groupList, new Comparator<ModCardAttachment>() {

            @Override
            public int compare(ModCardAttachment lhs, ModCardAttachment rhs) {
                return rhs.createtime.compareTo(lhs.createtime);
            }
        });
    }


    @Override
    public int size()
    {
        return m_cardAttachmentsMap.size();
    }

    @Override
    public void clean(long time)
    {
        // Iterates backward so each remove(i) takes the last element and leaves the earlier
        // indices valid.
        for(int i=m_cardAttachments.size()-1;i>=0;i--)
        {
            ModCardAttachment one = m_cardAttachments.get(i);
            m_base.delete(one);
            m_cardAttachments.remove(i);
        }
        m_cardAttachmentsMap.clear();
    }
}
