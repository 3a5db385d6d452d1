/*
 * Singleton facade over TrackDao for locally stored play lists. Most methods forward one DAO call;
 * getTracks chooses which query to run from the login and purchase state.
 */
package com.velvabex.sleepjane.api;

import com.velvabex.sleepjane.dao.TrackDao;
import com.velvabex.sleepjane.data.PlayList;

import java.util.List;

public class LocalTrackMgr {
    private static LocalTrackMgr instance;
    private TrackDao trackDao = new TrackDao();

    public static LocalTrackMgr getInstance() {
        if (instance == null) {
            // double lock
            synchronized (LocalTrackMgr.class) {
                if (instance == null) {
                    instance = new LocalTrackMgr();
                }
            }
        }
        return instance;
    }

    public boolean deleteTracks(List<String> ids) {
        return trackDao.deleteByIds(ids);
    }

    public PlayList queryTrack(String id) {
        return trackDao.findById(id);
    }

    public boolean saveTrack(PlayList playList) {
        return trackDao.update(playList);
    }

    public List<PlayList> getTracks() {
        // Any non-null purchase list counts, even an empty one, so a logged-in user gets findAll
        // while everyone else gets findAllLocal.
        if (UserMgr.getInstance().isLoggedIn() && TrackMgr.getInstance().getPurchaseDao().findAll() != null) {
            return trackDao.findAll();
        }
        return trackDao.findAllLocal();
    }

    public boolean addTrack(String name) {
        // A new play list starts at play index 0 with only its name set before the insert.
        PlayList playList = new PlayList();
        playList.setCurrentPlayIndex(0);
        playList.setName(name);
        return trackDao.insert(playList);
    }

    public PlayList findTrack(String name) {
        return trackDao.findByName(name);
    }
}
