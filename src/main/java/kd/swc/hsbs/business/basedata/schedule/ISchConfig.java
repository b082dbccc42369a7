/*
 * Defines the steps for linking business records to schedule plans through plan configuration
 * records. An implementer supplies a map from business record id to schedule id. The default
 * methods load the referenced schedules from sch_schedule and find which schedules already have a
 * configuration in hsbs_schplancfg. The implementer then builds and saves the new configurations
 * and may relink records afterwards, and SchConfigCreateService.doCreate calls these steps in that
 * order. A null result from either query method means nothing was found; it is never an empty
 * collection.
 */
package kd.swc.hsbs.business.basedata.schedule;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.jetbrains.annotations.Nullable;

/**
 * 调度计划配置
 */
public interface ISchConfig {
    String SCH_SCHEDULE = "sch_schedule";
    String KEY_SCHEDULE = "schedule";
    String KEY_USEOBJ = "useobj";

    /**
     * 从源数据中获取业务数据id和调度计划id
     */
    @Nullable
    Map<Long, String>  getBizIdAndSchIdMap();

    /**
     * 检索出对应的调度计划
     * @param scheduleIds sch ids
     * @return planDys dy
     */
    @Nullable
    default DynamicObjectCollection queryPlanDyObj(Collection<String> scheduleIds) {
        SWCDataServiceHelper planHelper = new SWCDataServiceHelper(SCH_SCHEDULE);
        // Copying the ids into a HashSet turns duplicate schedule ids, from business records that
        // share one schedule, into a single "in" value. The method returns null instead of an
        // empty collection, and doCreate stops on that null.
        DynamicObjectCollection planDys = planHelper.queryOriginalCollection("id, number, name, starttime, endtime", new QFilter[]{new QFilter("id", "in", new HashSet<>(scheduleIds))});
        if (planDys == null || planDys.isEmpty()) {
            return null;
        }
        return planDys;
    }

    /**
     * 检索出已存在的调度计划配置
     * @param scheduleIds sch ids
     * @return existSchCfgIds
     */
    @Nullable
    default Set<String> queryExistSchCfgId(Collection<String> scheduleIds) {
        SWCDataServiceHelper schCfgHelper = new SWCDataServiceHelper("hsbs_schplancfg");
        DynamicObjectCollection existSchCfgs = schCfgHelper.queryOriginalCollection("id,schedule", new QFilter(KEY_SCHEDULE, "in", new HashSet<>(scheduleIds)).toArray());
        Set<String> existSchCfgIds = null;
        if (existSchCfgs != null && !existSchCfgs.isEmpty()) {
            // Collects the schedule ids of the existing configurations, not their own ids, so
            // callers test membership by schedule id; the set stays null when no configuration
            // exists.
            existSchCfgIds = existSchCfgs.stream().map(existSchCfg -> existSchCfg.getString(KEY_SCHEDULE)).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        }
        return existSchCfgIds;
    }

    /**
     * 组装基础模型和调度计划配置
     * @param taskTplAndSchIdMap 原模型对应的配置信息
     * @param planDys 调度计划数据
     * @param existSchCfgIds 已存在的调度计划配置
     */
    void assembleParamAndSave(Map<Long, String> taskTplAndSchIdMap, DynamicObjectCollection planDys, Set<String> existSchCfgIds);

    /**
     * 重新关联
     */
    default void compensate() {

    }



}
