/*
 * Holds one process-wide greenDAO session for stored speed results and forwards inserts, deletes,
 * clears and ordered reads to its ResultDao. init must run before any other call, since it alone
 * sets the DAO. query, getInstance, getDatabase and resultDao all return the same instance, so
 * call chains on them end where they began.
 */
package mywifi.android.speed.test.ApiData.manager;

import android.content.Context;

import java.util.List;

import mywifi.android.speed.test.database.ResultDao;
import mywifi.android.speed.test.database.ResultDaoMaster;
import mywifi.android.speed.test.database.SpeedResult;

/**
 * Access to the stored speed test results, kept in the greenDAO database "results-db".
 */
public class DataManager {
    private static final DataManager instance = new DataManager();
    private ResultDao resultDao;

    public static DataManager getInstance() {
        return instance;
    }

    public static DataManager query() {
        return instance;
    }

    /**
     * DevOpenHelper opens or creates the database file named here; a second call replaces the
     * session held in resultDao.
     */
    public void init(Context context) {
        ResultDaoMaster.DevOpenHelper helper = new ResultDaoMaster.DevOpenHelper(context, "results-db");
        resultDao = new ResultDaoMaster(helper.getWritableDb()).newSession().getResultDao();
    }

    public DataManager getDatabase() {
        return this;
    }

    public DataManager resultDao() {
        return this;
    }

    /** All results, oldest first. */
    public List<SpeedResult> getAll() {
        return resultDao.queryBuilder().orderAsc(ResultDao.Properties.Id).list();
    }

    public void insert(SpeedResult result) {
        resultDao.insert(result);
    }

    public void delete(SpeedResult result) {
        resultDao.delete(result);
    }

    public void clearAllResults() {
        resultDao.deleteAll();
    }
}
