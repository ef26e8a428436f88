package proxy.database

import app.launcher.vpn.database.Profile
import com.github.shadowsocks.database.PrivateDatabase

/** Stand-in for the shadowsocks core's ProfileManager: adds profiles to PrivateDatabase and reads them back. */
object ProfileStore {
    fun addProfile(profile: Profile): Profile {
        PrivateDatabase.profileDao.create(profile)
        return profile
    }

    fun getProfile(id: Long): Profile? = PrivateDatabase.profileDao.getById(id)
}
