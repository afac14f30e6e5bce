package mywifi.android.speed.test.database;

import java.util.Map;

import k.a.a.h.d_2;

import org.greenrobot.greendao.database.a_2;

/**
 * Session holding the single ResultDao built from the master's config map.
 */
public class ResultDaoSession extends k.a.a.c_2 {

    private k.a.a.i.a_2 resultDaoConfig;

    private final ResultDao resultDao;

    public ResultDaoSession(a_2 db, d_2 type,
                            Map<Class<? extends k.a.a.a_2<?, ?>>, k.a.a.i.a_2> daoConfigMap) {
        super(db);

        // Cloned so setting the cache type below does not change the master's shared config.
        resultDaoConfig = daoConfigMap.get(ResultDao.class).clone();
        resultDaoConfig.e(type);

        resultDao = new ResultDao(resultDaoConfig, this);

        // Registers the DAO for SpeedResult so the session can route generic entity calls to it.
        a(SpeedResult.class, resultDao);
    }

    public ResultDao getResultDao() {
        return resultDao;
    }

}
