/*
 * Creates preset configuration for showing archive details of a page: a display-set record, a
 * parameter whitelist and a related-panel record. genSalaryFileRelateSet runs the work in a new
 * transaction and returns a success flag with either the data or the exception message. The
 * display-set record is created or loaded first, because the other generators read its pagenumber,
 * mainpropkey, entitytype and index. Each generator first checks for a matching record and creates
 * nothing when one exists. Only ids of newly saved records go into presetDataMap, keyed by entity
 * name. genRelatePreDataForButton reruns the generators for an existing set id and also ensures an
 * app default event record.
 */
package kd.swc.hsbs.business.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 档案相关基础数据设置，hsbs_filedetaildisplayset
 */
public class FileServiceHelper {
    
    /** 日志关键字 */
    private static final Log LOG = LogFactory.getLog(FileServiceHelper.class);

     /** 成功标记 */
    private static final String KEY_SUCCESS = "success";

    /** 消息标识 */
    private static final String KEY_MSG = "message";

    

    /**
     * 生成档案详情展示设置及其前置数据
     * hsbs_filedetaildisplayset：档案详情展示设置
     * 
     * @param param
     *            头部参数
     * @return 处理结果
     */
    public static Map<String, Object> genSalaryFileRelateSet(Map<String, Object> param) {

        Map<String, Object> result = new HashMap<>();

        // Opens a new transaction of its own; on any exception it is marked for rollback, so
        // records saved by earlier steps are discarded when the handle closes in finally.
        TXHandle txHandle = TX.requiresNew();
        try {

            if (result.containsKey(KEY_SUCCESS)) {
                return result;
            }

            Map<String, Object> datas = genSalaryFileRelateSetCore(param); //具体操作

            result.put(KEY_SUCCESS, Boolean.TRUE);
            result.put("data", datas);

        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("SalaryFileServiceHelper...genSalaryFileRelateSet.error：", ex);
            result.put(KEY_SUCCESS, Boolean.FALSE);
            result.put(KEY_MSG, ex.getMessage());
            return result;
        } finally {
            txHandle.close();
        }
        return result;
    }

    /**
     * 具体操作
     */
    private static Map<String, Object> genSalaryFileRelateSetCore(Map<String, Object> param) {

        Map<String, Object> result = new HashMap<>();

        //1. 头部参数
        Map<String, Object> presetDataMap = new HashMap<>();
        // The set must exist before genFileRelatePreData runs, because that step reads its fields.
        DynamicObject setDy = dealSalaryFileRelateSet(param, presetDataMap);
        genFileRelatePreData(setDy, presetDataMap);

        //2. 返回生成的预置数据
        result.put("presetDataMap", presetDataMap);

        return result;
    }

    /**
     * 按档案详情展示设置的Id生成前置配置数据
     */
    public static void genRelatePreDataForButton(Object id) {

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_filedetaildisplayset");
        DynamicObject dy = serviceHelper.queryOne(id);
        if (dy == null) {
            throw new KDBizException("data not exists!");
        }
        // Self-embedded pages skip all preset generation.
        if (dy.getBoolean("isselfembedpage")) {
            return;
        }

        genHisModelAppDefaultEvent(dy); //动态表单生成默认切面逻辑
        Map<String, Object> presetDataMap = new HashMap<>();
        // The ids collected here are not returned to the caller.
        genFileRelatePreData(dy, presetDataMap);
    }

    /**
     * 动态表单生成默认切面逻辑
     */
    private static void genHisModelAppDefaultEvent(DynamicObject dy) {
        // The application id from the page's metadata is later matched against an app number to
        // find the source event record.
        String sourceBizAppNumber = EntityMetadataCache.getDataEntityType(dy.getString("pagenumber")).getAppId();
        SWCDataServiceHelper entityobjectHelper = new SWCDataServiceHelper("bos_entityobject");
        QFilter entityFilter = new QFilter("id", "=", dy.getString("pagenumber"));
        DynamicObject entityDy = entityobjectHelper.queryOne("id,bizappid.id", entityFilter.toArray());
        String bizAppId = entityDy.getString("bizappid.id");//实体所属应用ID

        SWCDataServiceHelper appDefaultEventHelper = new SWCDataServiceHelper("hrcs_appdefaultevent");
        QFilter qFilter = new QFilter("actionapp", "in", bizAppId);
        // Runs only when the page's app has no default event record. It copies "evententity" from
        // the source app's record, and saves nothing if the source has none.
        boolean isExists = appDefaultEventHelper.isExists(qFilter.toArray());
        if (!isExists) {
            DynamicObject appDefaultEventDy = appDefaultEventHelper.generateEmptyDynamicObject();
            appDefaultEventDy.set("actionapp", bizAppId);
            //查询源单据的切面逻辑生效插件
            QFilter originalFilter = new QFilter("actionapp.number", "in", sourceBizAppNumber);
            DynamicObject originalDy = appDefaultEventHelper.queryOne("evententity", originalFilter.toArray());
            if (originalDy != null) {
                appDefaultEventDy.set("evententity", originalDy.get("evententity"));
                appDefaultEventHelper.saveOne(appDefaultEventDy);
            }
        }
    }

    /**
     * 生成前置的参数和白名单数据
     */
    private static void genFileRelatePreData(DynamicObject setDy, Map<String, Object> presetDataMap) {

        // The whitelist is generated before the panel set, and each writes its created ids to
        // presetDataMap under its own entity name.
        genHRParameterConfig(setDy, presetDataMap);
        genRelatePanelSet(setDy, presetDataMap);
    }

    /**
     * 关联的tab页签设置
     */
    private static void genRelatePanelSet(DynamicObject setDy, Map<String, Object> presetDataMap) {

        SWCDataServiceHelper relateHelper = new SWCDataServiceHelper("hsbs_relatepanelset");

        QFilter paramFilter = new QFilter("pageinfo", "=", setDy.get("pagenumber"));

        boolean paramisExists = relateHelper.isExists(paramFilter.toArray());
        if (paramisExists) {
            return;
        }

        String props = SWCHisBaseDataHelper.getSelectProperties(setDy.getString("pagenumber"));
        // A substring check on the page's select properties: only pages with a "datastatus"
        // property get a history panel.
        if (props.contains("datastatus")) {

            DynamicObject whiteDy = relateHelper.generateEmptyDynamicObject();
            whiteDy.set("number", setDy.get("pagenumber"));
            whiteDy.set("name", ResManager.loadKDString("{0}历史", "FileServiceHelper_0", "swc-hsbs-business",
                    new Object[] { setDy.get("pageembedflexname") }));
            whiteDy.set("pageinfo", setDy.get("pagenumber"));
            whiteDy.set("url", "hsas_salaryfileside");
            whiteDy.set("pagetype", "3");
            whiteDy.set("mainpropname", setDy.get("mainpropkey"));
            whiteDy.set("status", "C");
            whiteDy.set("enable", "1");

            String relatepageinfoId = setDy.getString("entitytype.relatepageinfo.id");
            // The default is 1010, and it becomes 1020 when the related page id contains "hcdm".
            Long entityTypeId = 1010L;
            if (relatepageinfoId.contains("hcdm")) {
                entityTypeId = 1020L;
            }
            whiteDy.set("entitytype", entityTypeId);
            whiteDy.set("index", setDy.getInt("index"));
            whiteDy.set("creator", RequestContext.get().getCurrUserId());

            relateHelper.saveOne(whiteDy);
            List<Long> setIds = new ArrayList<>(10);
            // The id is read after saveOne, so it holds the value of the record just stored.
            setIds.add(whiteDy.getLong("id"));
            presetDataMap.put(relateHelper.getEntityName(), setIds);
        }

    }

    /**
     * hbss_paramwhitelist：参数白名单设置
     */
    private static void genHRParameterConfig(DynamicObject setDy, Map<String, Object> presetDataMap) {

        SWCDataServiceHelper paramHelper = new SWCDataServiceHelper("hbss_parameterconfig");
        SWCDataServiceHelper whiteHelper = new SWCDataServiceHelper("hbss_paramwhitelist");
        SWCDataServiceHelper appHelper = new SWCDataServiceHelper("bos_devportal_bizapp");

        QFilter paramFilter = new QFilter("basedatafield", "=", setDy.get("pagenumber"));
        QFilter whiteFilter = new QFilter("basedata", "=", setDy.get("pagenumber"));

        boolean paramisExists = paramHelper.isExists(paramFilter.toArray());

        boolean whiteisExists = whiteHelper.isExists(whiteFilter.toArray());
        // An existing parameter config or an existing whitelist for this page is enough to skip
        // creation.
        if (paramisExists || whiteisExists) { //参数和白名单都不存在时才生成
            return;
        }

        DynamicObject whiteDy = whiteHelper.generateEmptyDynamicObject();
        whiteDy.set("basedata", setDy.get("pagenumber"));

        String bizAppId = EntityMetadataCache.getDataEntityType(setDy.getString("pagenumber")).getAppId();
        QFilter qFilter = new QFilter("number", "=", bizAppId);
        DynamicObject bizAppDy = appHelper.queryOne("id,number,bizcloud.id", qFilter.toArray());

        whiteDy.set("app", bizAppDy);
        String mainEntityId = setDy.getString("entitytype.relatepageinfo.id");
        whiteDy.set("refbasedata", mainEntityId);

        DynamicObjectCollection entrys = whiteHelper.generateEmptyEntryCollection(whiteDy, "entryentity");
        // Adds three entries, for audit, enable and log, each with modifyenable "0" and a default
        // value of a single space.
        DynamicObject entry1 = entrys.addNew();
        entry1.set("paramtype", "audit");
        entry1.set("modifyenable", "0");
        entry1.set("defval", " ");
        DynamicObject entry2 = entrys.addNew();
        entry2.set("paramtype", "enable");
        entry2.set("modifyenable", "0");
        entry2.set("defval", " ");
        DynamicObject entry3 = entrys.addNew();
        entry3.set("paramtype", "log");
        entry3.set("modifyenable", "0");
        entry3.set("defval", " ");

        whiteHelper.saveOne(whiteDy);
        List<Long> setIds = new ArrayList<>(10);
        setIds.add(whiteDy.getLong("id"));
        presetDataMap.put(whiteHelper.getEntityName(), setIds);

    }

    /**
     * Looks up the display set by page number; an existing record is returned unchanged and is not
     * added to presetDataMap.
     */
    private static DynamicObject dealSalaryFileRelateSet(Map<String, Object> param, Map<String, Object> presetDataMap) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_filedetaildisplayset");

        // hsbs_filedetaildisplayset：档案详情展示设置，不存在时新建
        DynamicObject setDy = serviceHelper.queryOne(SWCHisBaseDataHelper.getSelectProperties(serviceHelper.getEntityName()),
                new QFilter[] { new QFilter("pagenumber", "=", param.get("pagenumber")) });
        if (setDy == null) {
            setDy = serviceHelper.generateEmptyDynamicObject();
            setDy.set("pagenumber", param.get("pagenumber"));
            // For example, "hsas_salaryfile" gives the flex key "hsassalaryfileflex".
            setDy.set("pageembedflexkey", String.valueOf(param.get("pagenumber")).replace("_", "") + "flex");
            setDy.set("showtype", "1");
            setDy.set("dataquerytype", "1");
            setDy.set("enable", "1");
            setDy.set("isselfembedpage", "0");
            String pagenumber = setDy.getString("pagenumber");
            Long entityTypeId = 1928953284568275968L;
            // Pages whose number contains "hcdm" get the second entity type id; all others keep
            // the first.
            if (pagenumber.contains("hcdm")) {
                entityTypeId = 1928954662615241728L;
            }
            setDy.set("entitytype", entityTypeId);//档案业务类型
            // The new index is the current highest plus 10, so a highest of 1030 gives 1040; with
            // no rows it starts at 1000.
            DynamicObject setLastDy = serviceHelper.queryOne("index", null, "index desc");
            if (setLastDy == null) {
                setDy.set("index", 1000);
            } else {
                setDy.set("index", setLastDy.getInt("index") + 10);
            }
            setDy.set("creator", RequestContext.get().getCurrUserId());
            SWCDataServiceHelper entityHelper = new SWCDataServiceHelper("bos_entityobject");
            DynamicObject entityDy = entityHelper.queryOne("name", new QFilter[] { new QFilter("number", "=", param.get("pagenumber")) });
            // Uses the entity object's name when one is found, and falls back to the raw page
            // number otherwise.
            if (entityDy != null) {
                setDy.set("pageembedflexname", entityDy.getString("name"));
            } else {
                setDy.set("pageembedflexname", param.get("pagenumber"));
            }
            serviceHelper.saveOne(setDy);
            List<Long> setIds = new ArrayList<>(10);
            setIds.add(setDy.getLong("id"));
            presetDataMap.put(serviceHelper.getEntityName(), setIds);
        }

        return setDy;
    }

}
