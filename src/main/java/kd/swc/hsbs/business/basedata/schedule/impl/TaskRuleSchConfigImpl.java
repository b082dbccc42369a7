/*
 * Creates and links scheduling-plan configuration records (hsbs_schplancfg) for task rule records
 * (hpdi_taskrule). getBizIdAndSchIdMap maps task rule ids to schedule ids. It takes the first part
 * from the shared create service and builds the rest as new sch_schedule and sch_job records for
 * draft or submitted rules that hold only a serialized execution plan. assembleParamAndSave saves
 * one configuration per unconfigured schedule and writes the new ids back to T_HPDI_TASKRULE by
 * batch SQL. compensate fills missing configuration ids on task rules from configurations that
 * already exist for their schedule.
 */
package kd.swc.hsbs.business.basedata.schedule.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.swc.hsbp.business.schedule.SwcBizSchConfigConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbs.business.basedata.schedule.ISchConfig;
import kd.swc.hsbs.business.basedata.schedule.SchConfigCreateService;

import org.jetbrains.annotations.Nullable;

/**
 * description: 协作任务编排 -> 调度计划配置
 */
public class TaskRuleSchConfigImpl implements ISchConfig {
    /**
     * schconfig
     */
    private static final String KEY_SCHCONFIG = "schconfig";

    /**
     * 协作任务编排执行计划
     */
    private static final String HPDI_TASKRULESCHPLAN = "hpdi_taskruleschplan";

    /**
     * 编排
     */
    private static final String SCH_SCHEDULE = "sch_schedule";

    /**
     * 作业
     */
    private static final String SCH_JOB = "sch_job";

    /**
     * execplanjson
     */
    private static final String KEY_EXECPLANJSON = "execplanjson";

    /**
     * schedule
     */
    private static final String KEY_SCHEDULE = "schedule";

    /**
     * hsbs 日志对象
     */
    private static final Log logger = LogFactory.getLog(TaskRuleSchConfigImpl.class);

    /**
     * Returns the union of two task-rule-id to schedule-id maps, or null when both sources return
     * null. Entries for newly created schedules are written last, so they replace the create
     * service's value for a shared task rule id. dealSaveSubmitData saves schedules and jobs as a
     * side effect, so every call creates records for each rule that still matches its filter.
     */
    @Nullable
    @Override
    public Map<Long, String> getBizIdAndSchIdMap() {
        // ① 已关联编排计划的数据
        Map<Long, String> bizIdAndSchIdMap = new SchConfigCreateService().getBizIdAndSchIdMap("hpdi_taskrule",
            KEY_SCHCONFIG, KEY_SCHEDULE + ".id");
        // ② 暂存及提交状态、尚未生成编排计划的数据
        Map<Long, String> newPlanBizIdAndSchIdMap = dealSaveSubmitData();
        if (bizIdAndSchIdMap == null) {
            return newPlanBizIdAndSchIdMap;
        }
        if (newPlanBizIdAndSchIdMap == null) {
            return bizIdAndSchIdMap;
        }
        // The create service's map object is filled and returned, not a new map.
        for (Map.Entry<Long, String> longStringEntry : newPlanBizIdAndSchIdMap.entrySet()) {
            bizIdAndSchIdMap.put(longStringEntry.getKey(), longStringEntry.getValue());
        }
        return bizIdAndSchIdMap;
    }

    /**
     * Builds one configuration per schedule in planDys, skipping ids listed in existSchCfgIds,
     * which may be null to skip none. It then points each task rule in taskTplAndSchIdMap at the
     * configuration built for its schedule.
     */
    @Override
    public void assembleParamAndSave(Map<Long, String> taskTplAndSchIdMap, DynamicObjectCollection planDys,
                                     Set<String> existSchCfgIds) {
        String desc = ResManager.loadKDString("系统升级数据。", "TaskRuleSchConfigImpl_0", "swc-hsbs-business", new Object[0]);
        // schplancfg dt
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hsbs_schplancfg");
        Date createTime = new Date();
        Map<String, Long> planAndScgIdMap = new HashMap<>(16);
        // 待新增的调度计划配置
        DynamicObjectCollection schCfgDys = new DynamicObjectCollection();
        // 生成新数据的id
        long[] schCfgIds = DB.genLongIds("T_HSBS_SCHPLANCFG", planDys.size());
        // The index advances only for built records, so with three plans where the second is
        // skipped, the first and third take schCfgIds[0] and schCfgIds[1], and schCfgIds[2] stays
        // unused.
        int index = 0;
        for (DynamicObject planDy : planDys) {
            String planId = planDy.getString("id");
            if (existSchCfgIds != null && existSchCfgIds.contains(planId)) {
                logger.error("调度计划对应的调度计划配置已存在，调度计划id = {}", planId);
                continue;
            }
            DynamicObject schCfgDy = (DynamicObject) dataEntityType.createInstance();
            // 设置主键
            schCfgDy.set("id", schCfgIds[index]);
            // 设置主数据ID
            schCfgDy.set("masterid", schCfgIds[index]);
            // 为number赋值
            schCfgDy.set("number", planDy.getString("number"));
            // 为name赋值，为空时取number
            String name = planDy.getString("name");
            if (StringUtils.isEmpty(name)) {
                name = planDy.getString("number");
            }
            schCfgDy.set("name", name);
            // 计划id
            schCfgDy.set(KEY_SCHEDULE, planId);
            schCfgDy.set("useobj", SwcBizSchConfigConstants.PRE_DATA_TASK_RULE);
            schCfgDy.set("description", desc);
            schCfgDy.set("status", "C");
            schCfgDy.set("enable", "1");
            schCfgDy.set("createtime", createTime);
            schCfgDy.set("starttime", planDy.getDate("starttime"));
            schCfgDy.set("endtime", planDy.getDate("endtime"));

            schCfgDys.add(schCfgDy);
            // 构建 key=计划id value=生成id
            planAndScgIdMap.put(planId, schCfgIds[index]);

            index++;
        }
        // Parameters follow the SQL placeholder order, configuration id then task rule id, which
        // is why param[0] holds the configuration id.
        String updateSql = "UPDATE T_HPDI_TASKRULE SET FSCHCONFIGID = ? WHERE FID = ?";
        List<Object[]> params = new ArrayList<>(taskTplAndSchIdMap.size());
        for (Map.Entry<Long, String> entry : taskTplAndSchIdMap.entrySet()) {
            // 计划 id 为空则跳过
            String value = entry.getValue();
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            Object[] param = new Object[2];
            // 协作任务编排 id
            param[1] = entry.getKey();
            // 调度计划配置 id
            param[0] = planAndScgIdMap.get(value);
            // A task rule whose schedule got no configuration here is still added with id 0 and
            // logged. This happens when the schedule was skipped as already configured or is
            // absent from planDys.
            if (param[0] == null) {
                param[0] = 0L;
                logger.error("协作任务编排更新调度计划配置失败，协作任务编排id = {}", entry.getKey());
            }
            params.add(param);
        }
        // When nothing was built, the prepared update parameters are discarded and no task rule
        // row changes.
        if (schCfgDys.isEmpty()) {
            return;
        }
        // 保存至调度计划配置
        new SWCDataServiceHelper("hsbs_schplancfg").save(schCfgDys);
        // The batch update runs in its own new transaction, which does not include the
        // configuration save above. A failed update is rolled back and logged without rethrowing,
        // so the saved configurations stay and the caller sees no error.
        TXHandle txHandle = TX.requiresNew();
        try {
            // 更新至协作任务编排
            SWCDbUtil.executeBatch(new DBRoute("hpdi"), updateSql, params);
        } catch (Exception exc) {
            txHandle.markRollback();
            logger.error("协作任务编排更新调度计划配置失败，回滚。", exc);
        } finally {
            txHandle.close();
        }
    }

    /**
     * Repairs task rules that reference a schedule but have a zero or null configuration id. The
     * id is taken from an existing hsbs_schplancfg row for the same schedule. Returns early when
     * no task rule matches or no configuration exists for their schedules.
     */
    @Override
    public void compensate() {
        SWCDataServiceHelper taskRuleHelper = new SWCDataServiceHelper("hpdi_taskrule");
        // schconfig 为空，schedule不为空
        QFilter qFilter = new QFilter(KEY_SCHCONFIG, "=", 0);
        qFilter.or(QFilter.isNull(KEY_SCHCONFIG));
        qFilter.and(new QFilter(KEY_SCHEDULE, "!=", " "));
        DynamicObject[] taskRules = taskRuleHelper.query("id, " + KEY_SCHCONFIG + ", " + KEY_SCHEDULE + ".id",
                new QFilter[]{qFilter});
        if (taskRules == null || taskRules.length <= 0) {
            return;
        }
        // 编排 id
        Set<String> schIds = Arrays.stream(taskRules).map(taskRule -> taskRule.getString(KEY_SCHEDULE + ".id"))
                .collect(Collectors.toCollection(() -> new HashSet<>(16)));
        // 已存在的 调度计划配置
        SWCDataServiceHelper schCfgHelper = new SWCDataServiceHelper("hsbs_schplancfg");
        DynamicObjectCollection existSchCfgs = schCfgHelper.queryOriginalCollection("id," + KEY_SCHEDULE,
                new QFilter(KEY_SCHEDULE, "in", schIds).toArray());
        if (existSchCfgs == null || existSchCfgs.isEmpty()) {
            return;
        }
        // When several configurations share one schedule, the merge function keeps the one read
        // last.
        Map<String, Long> schAndSchCfgIdMap = existSchCfgs.stream().collect(Collectors.toMap(existSchCfg
                -> existSchCfg.getString(KEY_SCHEDULE), existSchCfg
                -> existSchCfg.getLong("id"), (oldVal, newVal) -> newVal, () -> new HashMap<>(16)));
        for (DynamicObject taskRule : taskRules) {
            // 获取编排 id
            String scheduleId = taskRule.getString(KEY_SCHEDULE + ".id");
            // A rule whose schedule has no configuration gets null here and is still saved below.
            taskRule.set(KEY_SCHCONFIG, schAndSchCfgIdMap.get(scheduleId));
        }
        taskRuleHelper.save(taskRules);
    }

    /**
     * Creates a schedule and job for each rule that is current-version, in status A or B, and not
     * run immediately, with an execution-plan JSON but no schedule or configuration. Returns null
     * when no rule matches, otherwise a map from task rule id to new schedule id.
     */
    private Map<Long, String> dealSaveSubmitData() {
        SWCDataServiceHelper taskRuleHelper = new SWCDataServiceHelper("hpdi_taskrule");
        // schconfig 为空，execplanjson 不为空，schedule 为空
        QFilter qFilter = new QFilter(KEY_SCHCONFIG, "=", 0);
        qFilter.or(QFilter.isNull(KEY_SCHCONFIG));
        qFilter.and(new QFilter(KEY_EXECPLANJSON, "!=", " "));
        qFilter.and(new QFilter(KEY_SCHEDULE, "=", " "));
        qFilter.and(new QFilter("immediately", "=", false));
        qFilter.and(new QFilter("status", "in", new String[]{"A", "B"}));
        qFilter.and(new QFilter("iscurrentversion", "=", true));
        DynamicObjectCollection taskRuleDys = taskRuleHelper.queryOriginalCollection("id,number,name, " + KEY_EXECPLANJSON,
                new QFilter[]{qFilter});
        if (taskRuleDys == null || taskRuleDys.isEmpty()) {
            return null;
        }
        Map<Long, String> bizIdAndSchIdMap = new HashMap<>(taskRuleDys.size());
        // 预先生成ID
        String[] schIds = DB.genStringIds(SCH_SCHEDULE, taskRuleDys.size());
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(SCH_SCHEDULE);
        List<DynamicObject> schPlanDys = new ArrayList<>(10);
        // Stored JSON is read as hpdi_taskruleschplan data, each row into a fresh empty object of
        // that entity.
        DcJsonSerializer schDcSerializer = new DcJsonSerializer(new DynamicObjectSerializationBinder(
                new DynamicObjectType(HPDI_TASKRULESCHPLAN)));
        for (int index = 0; index < taskRuleDys.size(); index++) {
            DynamicObject taskRuleDy = taskRuleDys.get(index);
            String execPlanJson = taskRuleDy.getString(KEY_EXECPLANJSON);
            if (StringUtils.isEmpty(execPlanJson)) {
                continue;
            }
            // 反序列化执行计划
            DynamicObject schPlanObj = (DynamicObject) schDcSerializer.deserializeFromString(execPlanJson,
                    new SWCDataServiceHelper(HPDI_TASKRULESCHPLAN).generateEmptyDynamicObject());
            DynamicObject schPlanDy = (DynamicObject) dataEntityType.createInstance();
            schPlanDy.set("id", schIds[index]);
            // 根据执行计划对象 组装 对应的 调度任务信息 以及 调度计划对象的 name & number & job
            setPlanDyByDy(schPlanObj, schPlanDy, taskRuleDy.getString("name"), taskRuleDy.getString("number"));
            schPlanDys.add(schPlanDy);
            bizIdAndSchIdMap.put(taskRuleDy.getLong("id"), schIds[index]);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper(SCH_SCHEDULE);
        helper.save(schPlanDys.toArray(new DynamicObject[0]));
        return bizIdAndSchIdMap;
    }

    /**
     * Copies timing, cycle and repeat settings from the deserialized plan onto the schedule and
     * attaches a freshly saved job. Name and number get the _HPDI suffix, matching the job's.
     */
    private void setPlanDyByDy(DynamicObject schPlanObj, DynamicObject schPlanDy, String name, String number) {
        // 生成 调度任务信息
        DynamicObject jobDy = saveJobInfo(name, number);

        String nameSuf = "_HPDI";
        // 组装 name & number
        schPlanDy.set("name", name + nameSuf);
        schPlanDy.set("number", number + nameSuf);
        // 组装 job
        schPlanDy.set("job", jobDy);
        // 组装关联字段的值
        schPlanDy.set("combdorw", schPlanObj.get("combdorw"));
        schPlanDy.set("cyclenum", schPlanObj.get("cyclenum"));
        schPlanDy.set("endtime", schPlanObj.get("endtime"));
        schPlanDy.set("starttime", schPlanObj.get("starttime"));
        // 计划
        schPlanDy.set("plan", schPlanObj.get("plan"));
        // 重复模式
        schPlanDy.set("repeatmode", schPlanObj.get("repeatmode"));
        // 描述
        schPlanDy.set("txtdesc", schPlanObj.get("txtdesc"));
    }

    /**
     * Builds and saves one sch_job bound to the task rule execution class, with useEntityCode
     * hpdi_taskrule stored as a JSON params string. The job's creator is the current request user
     * and its creation time is now. The saved object is returned so the schedule can reference it.
     */
    private DynamicObject saveJobInfo(String name, String number) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(SCH_JOB);
        DynamicObject jobInfo = helper.generateEmptyDynamicObject();
        // 组装数据
        String nameSuf = "_HPDI";
        jobInfo.set("name", name + nameSuf);
        jobInfo.set("number", number + nameSuf);
        // 作业类型
        jobInfo.set("jobtype", "BIZ");
        // 作业类名
        jobInfo.set("classname", "kd.swc.hpdi.business.task.TaskRuleExecTask");
        // 任务类型
        jobInfo.set("taskclassname", "1367996048022191105");
        Map<String, Object> scheduleParams = new HashMap<>(16);
        scheduleParams.put("useEntityCode", "hpdi_taskrule");
        jobInfo.set("params", SerializationUtils.toJsonString(scheduleParams));
        // 状态
        jobInfo.set("status", "1");
        // 以该用户身份执行
        jobInfo.set("runbyuser", 100);
        // 执行模式
        jobInfo.set("runmode", "0");
        // 允许并发
        jobInfo.set("runconcurrent", false);
        jobInfo.set("strategy", "1");
        jobInfo.set("creator", RequestContext.get().getCurrUserId());
        jobInfo.set("createtime", new Date());
        helper.saveOne(jobInfo);
        return jobInfo;
    }
}
