/*
 * Reads the hsbs_struinscategory entity through SWCDataServiceHelper. getAllData returns every
 * record's categorylevel, parent, id and name, ordered by number. getParentId looks up the parent
 * id of one record.
 */
package kd.swc.hsbs.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class StruTagCatServiceHelper {

	/**
	 * 获取所有数据
	 */
	public static List<DynamicObject> getAllData() {
		List<DynamicObject> listobject=new ArrayList<>();
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_struinscategory");
        String selectFields = "categorylevel,parent,id,name";
        // An empty filter array adds no condition, so every record is returned.
        QFilter[] filters = new QFilter[0];
        String orderBys = "number asc";
        DynamicObjectCollection collection = serviceHelper.queryColl(selectFields, filters, orderBys);
        // Copies the query collection into a new ArrayList.
        for(DynamicObject dy:collection) {
			listobject.add(dy);
		}
        return listobject;
	}
	
	/**
	 * 取父级分类的id
	 */
	public static Long getParentId(long currentId) {
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_struinscategory");
		QFilter[] filters = {new QFilter("id", "=", currentId)};
		DynamicObject dyObj = serviceHelper.queryOriginalOne("parent.id", filters);
		return dyObj.getLong("parent.id");
	}
	
}
