/*
 * Implements ISchConfig for calculation task templates (hsas_caltasknewtpl). It picks templates
 * whose schconfig is 0 or null and creates one hsbs_schplancfg record for each loaded schedule
 * that has no configuration yet, copying the schedule's number, name, start time and end time. In
 * the same new transaction it writes each template's new configuration id into
 * T_HSAS_CALTASKNEWTPL. compensate then links the templates that are still unlinked to whatever
 * configuration already exists for their schedule. This covers templates whose schedule was
 * skipped because it already had a configuration.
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.schedule.SwcBizSchConfigConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbs.business.basedata.schedule.ISchConfig;
import kd.swc.hsbs.business.basedata.schedule.SchConfigCreateService;

import org.jetbrains.annotations.Nullable;

/**
 * 核算任务模板 调度计划配置数据生成
 */
public class CalTaskTplSchConfigImpl implements ISchConfig {
    private static final String SCH_SCHEDULE = "sch_schedule";
    private static final String KEY_SCHEDULE = "schedule";
    private static final String KEY_USEOBJ = "useobj";
    private static final String KEY_SCHCONFIG = "schconfig";
    private static final Log logger = LogFactory.getLog(CalTaskTplSchConfigImpl.class);

    @Override
    @Nullable
    public Map<Long, String> getBizIdAndSchIdMap() {
        // The plan field "schedule" contains no ".id", so the helper adds no extra schedule filter
        // for this entity.
        return new SchConfigCreateService().getBizIdAndSchIdMap("hsas_caltasknewtpl", KEY_SCHCONFIG, KEY_SCHEDULE);
    }

    @Override
    public void assembleParamAndSave(Map<Long, String> taskTplAndSchIdMap, DynamicObjectCollection planDys, Set<String> existSchCfgIds) {
        String desc = ResManager.loadKDString("系统升级数据。", "CalTaskTplSchConfigImpl_0", "swc-hsbs-business");
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hsbs_schplancfg");
        Date createTime = new Date();
        Map<String, Long> planAndScgIdMap = new HashMap<>(16);
        DynamicObjectCollection schCfgDys = new DynamicObjectCollection();
        // One id is allocated for each loaded schedule, but ids are used only by records actually
        // created, through a counter that advances only on creation. For example, with 3 schedules
        // of which 1 is already configured, ids[0] and ids[1] are used and ids[2] stays unused.
        long[] schCfgIds = DB.genLongIds("T_HSBS_SCHPLANCFG", planDys.size());
        int index = 0;
        // 遍历调度计划 构建调度计划配置数据
        for (DynamicObject planDy : planDys) {
            String planId = planDy.getString("id");
            // 调度计划对应调度计划配置已存在的调度计划id直接过滤
            if (existSchCfgIds != null && existSchCfgIds.contains(planId)) {
                logger.error("调度计划对应的调度计划配置已存在，调度计划id = {}", planId);
                continue;
            }
            DynamicObject schCfgDy = (DynamicObject) dataEntityType.createInstance();
            schCfgDy.set("id", schCfgIds[index]);
            // The configuration is its own master, so masterid equals id.
            schCfgDy.set("masterid", schCfgIds[index]);
            schCfgDy.set("number", planDy.getString("number"));
            String name = planDy.getString("name");
            // A blank schedule name falls back to the schedule number, so the configuration always
            // gets a name value.
            if (StringUtils.isEmpty(name)) {
                name = planDy.getString("number");
            }
            schCfgDy.set("name", name);
            schCfgDy.set(KEY_SCHEDULE, planId);
            schCfgDy.set(KEY_USEOBJ, SwcBizSchConfigConstants.PRE_DATA_CAL_TASK_TPL);
            schCfgDy.set("description", desc);
            schCfgDy.set("status", "C");
            schCfgDy.set("enable", "1");
            schCfgDy.set("createtime", createTime);
            schCfgDy.set("starttime", planDy.getDate("starttime"));
            schCfgDy.set("endtime", planDy.getDate("endtime"));
            schCfgDys.add(schCfgDy);
            // Maps schedule id to new configuration id; the template update below looks up its
            // value here.
            planAndScgIdMap.put(planId, schCfgIds[index]);
            index++;
        }

        String updateSql = "UPDATE T_HSAS_CALTASKNEWTPL SET FSCHCONFIGID = ? WHERE FID = ?";
        List<Object[]> params = new ArrayList<>(taskTplAndSchIdMap.size());
        for (Map.Entry<Long, String> entry : taskTplAndSchIdMap.entrySet()) {
            Object[] param = new Object[2];
            param[1] = entry.getKey();
            // The parameter order matches the SQL placeholders: configuration id first, template
            // id second. A template whose schedule got no new configuration (already configured or
            // not loaded) is written 0, which keeps it unlinked so compensate selects it again.
            param[0] = planAndScgIdMap.get(entry.getValue());
            if (param[0] == null) {
                param[0] = 0L;
                logger.error("核算任务模板更新调度计划配置失败，核算任务模板id = {}", entry.getKey());
            }
            params.add(param);
        }
        // When no configuration was created, neither the save nor the template update runs, and
        // templates stay as they were for compensate to handle.
        if(schCfgDys.isEmpty()) {
            return;
        }
        // requiresNew makes the configuration save and the template update commit or roll back
        // together, apart from any surrounding transaction. On failure the transaction is marked
        // for rollback and the exception is rethrown to the caller.
        TXHandle txHandle = TX.requiresNew();
        try {
            SWCDataServiceHelper schCfgHelper = new SWCDataServiceHelper("hsbs_schplancfg");
            schCfgHelper.save(schCfgDys);
            SWCDbUtil.executeBatch(new DBRoute("swc"), updateSql, params);
        } catch (Exception exc) {
            txHandle.markRollback();
            throw exc;
        } finally {
            txHandle.close();
        }
    }

    @Override
    public void compensate() {
        SWCDataServiceHelper calTaskTplHelper = new SWCDataServiceHelper("hsas_caltasknewtpl");
        // Reselects templates that are still unlinked, including those just set to 0 above.
        QFilter qFilter = new QFilter(KEY_SCHCONFIG, "=", 0);
        qFilter.or(QFilter.isNull(KEY_SCHCONFIG));
        DynamicObject[] calTaskTpls = calTaskTplHelper.query("id, schconfig, schedule", new QFilter[]{qFilter});
        if (calTaskTpls == null || calTaskTpls.length <= 0) {
            return;
        }
        Set<String> schIds = Arrays.stream(calTaskTpls).map(calTaskTpl -> calTaskTpl.getString(KEY_SCHEDULE)).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        SWCDataServiceHelper schCfgHelper = new SWCDataServiceHelper("hsbs_schplancfg");
        DynamicObjectCollection existSchCfgs = schCfgHelper.queryOriginalCollection("id,schedule", new QFilter(KEY_SCHEDULE, "in", schIds).toArray());
        if (existSchCfgs == null || existSchCfgs.isEmpty()) {
            return;
        }
        // If a schedule has several configurations, the last row read wins.
        Map<String, Long> schAndSchCfgIdMap = existSchCfgs.stream().collect(Collectors.toMap(existSchCfg -> existSchCfg.getString(KEY_SCHEDULE),
                existSchCfg -> existSchCfg.getLong("id"), (a, b) -> b, () -> new HashMap<>(16)));
        for (DynamicObject calTaskTpl : calTaskTpls) {
            String scheduleId = calTaskTpl.getString(KEY_SCHEDULE);
            // A template whose schedule has no configuration is given a null value here.
            calTaskTpl.set(KEY_SCHCONFIG, schAndSchCfgIdMap.get(scheduleId));
        }
        calTaskTplHelper.save(calTaskTpls);
    }
}
