package com.lanmera.message.official.room;

import android.arch.b.b.f;

/**
 * Callers get the DAO here; OfficialMessageDatabase_Impl supplies its body and the schema.
 */
public abstract class OfficialMessageDatabase extends f {
    public abstract OfficialMessageDao getMessageDao();
}
