package kd.swc.hsbs.business.cloudcolla.migrate;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class PayrollActDataMigrateHelper {

    private static final Log log = LogFactory.getLog(PayrollActDataMigrateHelper.class);

    public static void dataMigrate() {
        // 数据迁移
        triggerCollaMigrate();
        payrollActMigrate();
        payrollActGtplMigrate();
    }

    /**
     * 触发协议迁移
     *
     */
    private static void triggerCollaMigrate() {
        String sql =
                "SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = 'T_HSAS_TRIGGERCOLLA'";
        DataSet dateSet = SWCDbUtil.queryDataSet("tableExistSql_TriggerColla",
                SWCConstants.SWC_ROUETE, sql);
        if (dateSet == null || !dateSet.hasNext()) {
            return;
        }
        dateSet.close();

        // 数据迁移
        TXHandle txHandle = TX.required();
        try {
            sql =
                    "insert into T_HSBS_TRIGGERCOLLA( FID,FNUMBER,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,"
                            + "FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FOPERATIONTYPEID,FOPERATIONCLSID,FENTITYOBJECTID,FISMUSTFIELDMAPPING,"
                            + "FNAME,FSIMPLENAME,FDESCRIPTION,FCARDFORMID) (select FID,FNUMBER,FBIZAPPID,FCREATORID,FCREATETIME,"
                            + "FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,"
                            + "FOPERATIONTYPEID,FOPERATIONCLSID,FENTITYOBJECTID,FISMUSTFIELDMAPPING,FNAME,FSIMPLENAME,FDESCRIPTION,"
                            + "FCARDFORMID from T_HSAS_TRIGGERCOLLA where FID not in ( select m.FID from T_HSBS_TRIGGERCOLLA m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql =
                    "insert into T_HSBS_TRIGGERCOLLA_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) "
                            + "(select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION from T_HSAS_TRIGGERCOLLA_L "
                            + "where FPKID not in ( select m.FPKID from T_HSBS_TRIGGERCOLLA_L m));";

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            sql =
                    "insert into T_HSBS_COLLAPARAMENT( FENTRYID,FID,FSEQ,FFIELDKEY,FISSYSPRESET) (select FENTRYID," +
                            "FID,FSEQ,FFIELDKEY,FISSYSPRESET from T_HSAS_COLLAPARAMENT where FENTRYID not in " +
                            "( select m.FENTRYID from T_HSBS_COLLAPARAMENT m));";

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            sql =
                    "insert into T_HSBS_COLEXEPARAMENT( FENTRYID,FID,FSEQ,FPISENTRYSYSPRESET,FPFIELDTYPE,FPFIELDKEY,FPFIELDNAME," +
                            "FPISMUSTINPUT,FPISSETRULE) (select FENTRYID,FID,FSEQ,FPISENTRYSYSPRESET,FPFIELDTYPE,FPFIELDKEY,FPFIELDNAME," +
                            "FPISMUSTINPUT,FPISSETRULE from T_HSAS_COLEXEPARAMENT where FENTRYID not in " +
                            "( select m.FENTRYID from T_HSBS_COLEXEPARAMENT m));";

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            sql =
                    "insert into T_HSBS_COLEXEPARAMENT_L( FPKID,FENTRYID,FLOCALEID,FPFIELDNAME) " +
                            "(select FPKID,FENTRYID,FLOCALEID,FPFIELDNAME from T_HSAS_COLEXEPARAMENT_L " +
                            "where FPKID not in ( select m.FPKID from T_HSBS_COLEXEPARAMENT_L m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql =
                    "insert into T_HSBS_COLLAPLUGINENT( FENTRYID,FID,FSEQ,FPLUGINPATH,FPLUGINAPPID) " +
                            "(select FENTRYID,FID,FSEQ,FPLUGINPATH, '/UHMBBGZQ65X' from T_HSAS_COLLAPLUGINENT " +
                            "where FENTRYID not in " +
                            "( select m.FENTRYID from T_HSBS_COLLAPLUGINENT m));";

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            txHandle.commit();

        } catch (Exception e) {
            log.error("PayrollActDataMigrateHelper triggerCollaMigrate error: ", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    private static void payrollActMigrate() {
        String sql =
                "SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = 'T_HSAS_PAYROLLACT'";
        DataSet dateSet = SWCDbUtil.queryDataSet("tableExistSql_act",
                SWCConstants.SWC_ROUETE, sql);
        if (dateSet == null || !dateSet.hasNext()) {
            return;
        }
        dateSet.close();

        // 数据迁移
        TXHandle txHandle = TX.required();
        try {
            sql =
                    "insert into T_HSBS_PAYROLLACT( FID,FNUMBER,FNAME,FBIZAPPID,FPREPAYROLLACTID,FCREATORID,FCREATETIME,FMODIFIERID,"
                            + "FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FSIMPLENAME,FDESCRIPTION) "
                            + "(select FID,FNUMBER,FNAME,FBIZAPPID,FPREPAYROLLACTID,FCREATORID,FCREATETIME,FMODIFIERID,"
                            + "FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FSIMPLENAME,"
                            + "FDESCRIPTION from T_HSAS_PAYROLLACT where FID not in ( select m.FID from T_HSBS_PAYROLLACT m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql =
                    "insert into T_HSBS_PAYROLLACT_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) "
                            + "(select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION from T_HSAS_PAYROLLACT_L "
                            + "where FPKID not in ( select m.FPKID from T_HSBS_PAYROLLACT_L m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql =
                    "insert into T_HSBS_PAYROLLACTENT( FENTRYID,FID,FSEQ,FTRIGGERCOLLAID,FEXECUTESEQ) (select FENTRYID,FID," +
                            "FSEQ,FTRIGGERCOLLAID,FEXECUTESEQ from T_HSAS_PAYROLLACTENT where FENTRYID not in " +
                            "( select m.FENTRYID from T_HSBS_PAYROLLACTENT m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            txHandle.commit();

        } catch (Exception e) {
            log.error("PayrollActDataMigrateHelper payrollActMigrate error: ", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    private static void payrollActGtplMigrate() {
        String sql =
                "SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = 'T_HSAS_PAYROLLACTGTPL'";
        DataSet dateSet = SWCDbUtil.queryDataSet("tableExistSql_actGtpl",
                SWCConstants.SWC_ROUETE, sql);
        if (dateSet == null || !dateSet.hasNext()) {
            return;
        }
        dateSet.close();

        // 数据迁移
        TXHandle txHandle = TX.required();
        try {
            sql =
                    "insert into T_HSBS_PAYROLLACTGTPL( FID,FNUMBER,FNAME,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,"
                            + "FENABLE,FSTATUS,FDISABLERID,FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FSIMPLENAME,FDESCRIPTION) (select "
                            + "FID,FNUMBER,FNAME,FBIZAPPID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,FENABLE,FSTATUS,FDISABLERID,"
                            + "FDISABLEDATE,FINDEX,FISSYSPRESET,FMASTERID,FSIMPLENAME,FDESCRIPTION from T_HSAS_PAYROLLACTGTPL where FID "
                            + "not in ( select m.FID from T_HSBS_PAYROLLACTGTPL m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql =
                    "insert into T_HSBS_PAYROLLACTGTPL_L( FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION) "
                            + "(select FPKID,FID,FLOCALEID,FNAME,FSIMPLENAME,FDESCRIPTION from T_HSAS_PAYROLLACTGTPL_L "
                            + "where FPKID not in ( select m.FPKID from T_HSBS_PAYROLLACTGTPL_L m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql =
                    "insert into T_HSBS_PAYROLLACTGTPLENT( FENTRYID,FID,FSEQ,FPAYROLLACTID,FEXECUTESEQ,FISMUSTEXECUTE) (select " +
                            "FENTRYID,FID,FSEQ,FPAYROLLACTID,FEXECUTESEQ,FISMUSTEXECUTE from T_HSAS_PAYROLLACTGTPLENT where " +
                            "FENTRYID not in ( select m.FENTRYID from T_HSBS_PAYROLLACTGTPLENT m));";
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            txHandle.commit();

        } catch (Exception e) {
            log.error("PayrollActDataMigrateHelper payrollActGtplMigrate error: ", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

}
