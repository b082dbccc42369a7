/*
 * Drives the generation of plan configurations. doCreate runs an ISchConfig implementation through
 * its steps in a fixed order: collect business-to-schedule ids, load the schedules, find schedules
 * that already have a configuration, build and save, then compensate. It stops early when either
 * of the first two steps returns null. getBizIdAndSchIdMap is a shared helper that collects the
 * records of a given entity that are not yet linked to a configuration.
 */
package kd.swc.hsbs.business.basedata.schedule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调度计划配置生成服务
 */
public class SchConfigCreateService {

    /**
     * Returns a new object on each call; the class holds no state.
     */
    public static SchConfigCreateService getInstance() {
        return new SchConfigCreateService();
    }

    /**
     * 执行生成
     * @param schConfig 具体元数据的计划配置实现器
     */
    public void doCreate(ISchConfig schConfig) {
        Map<Long, String> taskTplAndSchIdMap = schConfig.getBizIdAndSchIdMap();
        if (taskTplAndSchIdMap == null) {
            return;
        }
        // The values may repeat when several records share a schedule; the default query methods
        // remove the duplicates.
        Collection<String> scheduleIds = taskTplAndSchIdMap.values();
        DynamicObjectCollection planDys = schConfig.queryPlanDyObj(scheduleIds);
        if (planDys == null) {
            return;
        }
        // This can be null when no configuration exists yet, so assembleParamAndSave has to accept
        // a null set.
        Set<String> existSchCfgIds = schConfig.queryExistSchCfgId(scheduleIds);
        schConfig.assembleParamAndSave(taskTplAndSchIdMap, planDys, existSchCfgIds);
        schConfig.compensate();
    }

    /**
     * 如核算任务模板：hsas_caltasknewtpl
     * @param entity 实体的编码
     * @param cfgFieldNumber 调度计划配置的标识
     * @param planFieldNumber 调度计划的标识
     * @return 业务模型与调度计划id的映射关系
     */
    public Map<Long, String> getBizIdAndSchIdMap(String entity,String cfgFieldNumber,String planFieldNumber){
        SWCDataServiceHelper calTaskTplHelper = new SWCDataServiceHelper(entity);
        // Selects records whose configuration field is 0 or null, that is, records not yet linked
        // to a configuration.
        QFilter qFilter = new QFilter(cfgFieldNumber, "=", 0);
        qFilter.or(QFilter.isNull(cfgFieldNumber));
        // The extra condition is added only when the plan field contains ".id", and it always
        // filters on the literal field "schedule", whatever planFieldNumber names.
        if (planFieldNumber.contains(".id")) {
            qFilter.and(new QFilter("schedule", "!=", " "));
        }
        DynamicObjectCollection calTaskTpls = calTaskTplHelper.queryOriginalCollection("id, " + planFieldNumber, new QFilter[]{qFilter});
        if (calTaskTpls == null || calTaskTpls.isEmpty()) {
            return null;
        }
        // Keys are record ids, so several records can map to the same schedule id string. If an id
        // repeats, the later row replaces the earlier one.
        Map<Long, String> taskTplAndSchIdMap = calTaskTpls.stream().collect(Collectors.toMap(calTaskTpl -> calTaskTpl.getLong("id"),
                calTaskTpl -> calTaskTpl.getString(planFieldNumber), (a, b) -> b, () -> new HashMap<>(calTaskTpls.size())));
        return taskTplAndSchIdMap;
    }
}
