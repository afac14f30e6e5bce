/*
 * Holds the SpeedResult DAO for one session. The constructor copies the master's ResultDao config,
 * gives the copy its own identity scope, builds the DAO on it and registers it for SpeedResult.
 * Session-level calls on that entity class then reach this DAO.
 */
package mywifi.android.speed.test.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ResultDaoSession extends AbstractDaoSession {

    private DaoConfig resultDaoConfig;

    private final ResultDao resultDao;

    public ResultDaoSession(Database db, IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so that this session's identity scope is kept apart from other
        // sessions built from the same map.
        resultDaoConfig = daoConfigMap.get(ResultDao.class).clone();
        resultDaoConfig.initIdentityScope(type);

        resultDao = new ResultDao(resultDaoConfig, this);

        registerDao(SpeedResult.class, resultDao);
    }

    public ResultDao getResultDao() {
        return resultDao;
    }

}
