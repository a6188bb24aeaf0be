package com.pelrorex.tryfits.common.db;

import android.content.Context;

import com.pelrorex.tryfits.common.db.entity.UserData;
import com.pelrorex.tryfits.common.db.gen.UserDataDao;

import java.util.List;

/**
 * The current user, kept in AppDatabase's UserData table.
 */
public class DatabaseManager {

    private final UserDataDao userDataDao;

    private DatabaseManager(Context context) {
        userDataDao = AppDatabase.getInstance(context).daoSession.getUserDataDao();
    }

    public static DatabaseManager getInstance(Context context) {
        return new DatabaseManager(context);
    }

    /**
     * The stored user, or null when there is none.
     */
    public UserData getCurrentUser() {
        List<UserData> users = userDataDao.queryBuilder().limit(1).list();
        return users.isEmpty() ? null : users.get(0);
    }

    public void clearUser() {
        userDataDao.deleteAll();
    }
}
