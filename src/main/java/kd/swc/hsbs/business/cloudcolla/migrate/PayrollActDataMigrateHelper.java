/*
 * Runs three SQL-driven migrations in a fixed order: trigger collaborations, payroll acts, then
 * payroll act templates. Each migration first runs its guard query and skips all work when that
 * query returns nothing. It then executes its statements in sequence under one transaction handle.
 * Any exception during those statements is logged and marks the transaction for rollback instead
 * of being rethrown.
 */
package kd.swc.hsbs.business.cloudcolla.migrate;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbs.business.cloudcolla.migrate.sql.PayrollActGtplMigrateSql;
import kd.swc.hsbs.business.cloudcolla.migrate.sql.PayrollActMigrateSql;
import kd.swc.hsbs.business.cloudcolla.migrate.sql.TriggerCollaMigrateSql;

public class PayrollActDataMigrateHelper {

    private static final Log log = LogFactory.getLog(PayrollActDataMigrateHelper.class);

    /**
     * Failures while executing statements are caught inside each step, so the later steps still
     * run. An exception from a guard query is outside those try blocks and stops the remaining
     * steps.
     */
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
        String sql = TriggerCollaMigrateSql.tableExistSql;
        DataSet dataSet = SWCDbUtil.queryDataSet("tableExistSql_TriggerColla",
                SWCConstants.SWC_ROUETE, sql);
        // A null or empty result means nothing to migrate; the DataSet is closed before returning
        // so it is released.
        if (dataSet == null || !dataSet.hasNext()) {
            if (dataSet != null) {
                dataSet.close();
            }
            return;
        }
        // Only whether a row exists matters, so the DataSet is closed at once without being read.
        dataSet.close();

        // 数据迁移
        TXHandle txHandle = TX.required();
        try {
            sql = TriggerCollaMigrateSql.T_HSBS_TRIGGERCOLLA;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql = TriggerCollaMigrateSql.T_HSBS_TRIGGERCOLLA_L;

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            sql = TriggerCollaMigrateSql.T_HSBS_COLLAPARAMENT;

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            sql = TriggerCollaMigrateSql.T_HSBS_COLEXEPARAMENT;

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            sql = TriggerCollaMigrateSql.T_HSBS_COLEXEPARAMENT_L;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql = TriggerCollaMigrateSql.T_HSBS_COLLAPLUGINENT;

            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            txHandle.commit();

        } catch (Exception e) {
            // The error is logged and not rethrown; markRollback undoes whichever of the
            // statements already ran.
            log.error("PayrollActDataMigrateHelper triggerCollaMigrate error: ", e);
            txHandle.markRollback();
        } finally {
            // Closing in finally releases the handle on both the commit and the rollback paths.
            txHandle.close();
        }
    }

    /**
     * Same guard-then-transaction pattern as triggerCollaMigrate, with three statements.
     */
    private static void payrollActMigrate() {
        String sql = PayrollActMigrateSql.tableExistSql;
        DataSet dataSet = SWCDbUtil.queryDataSet("tableExistSql_act",
                SWCConstants.SWC_ROUETE, sql);
        if (dataSet == null || !dataSet.hasNext()) {
            if (dataSet != null) {
                dataSet.close();
            }
            return;
        }
        dataSet.close();

        // 数据迁移
        TXHandle txHandle = TX.required();
        try {
            sql = PayrollActMigrateSql.T_HSBS_PAYROLLACT;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql = PayrollActMigrateSql.T_HSBS_PAYROLLACT_L;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql = PayrollActMigrateSql.T_HSBS_PAYROLLACTENT;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);
            txHandle.commit();

        } catch (Exception e) {
            log.error("PayrollActDataMigrateHelper payrollActMigrate error: ", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * Same guard-then-transaction pattern, with three statements for the templates.
     */
    private static void payrollActGtplMigrate() {
        String sql = PayrollActGtplMigrateSql.tableExistSql;
        DataSet dataSet = SWCDbUtil.queryDataSet("tableExistSql_actGtpl",
                SWCConstants.SWC_ROUETE, sql);
        if (dataSet == null || !dataSet.hasNext()) {
            if (dataSet != null) {
                dataSet.close();
            }
            return;
        }
        dataSet.close();

        // 数据迁移
        TXHandle txHandle = TX.required();
        try {
            sql = PayrollActGtplMigrateSql.T_HSBS_PAYROLLACTGTPL;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql = PayrollActGtplMigrateSql.T_HSBS_PAYROLLACTGTPL_L;
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql);

            sql = PayrollActGtplMigrateSql.T_HSBS_PAYROLLACTGTPLENT;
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
