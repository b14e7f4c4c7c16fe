package com.fendavan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;

import com.fendavan.utils.PWDatabaseHelper;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row classes built from the sample content db and the favourites db with the app's own queries
 * (the column names differ between them, the positions do not), and parcels as the app passes them.
 */
@RunWith(RobolectricTestRunner.class)
public class RowClassesTest {

	private SQLiteDatabase content;
	private final List<Cursor> cursors = new ArrayList<Cursor>();

	@After
	public void tearDown() {
		for (Cursor c : cursors) {
			c.close();
		}
		if (content != null) {
			content.close();
		}
		OpenHelperManager.releaseHelper();
	}

	private Cursor query(String sql, String... args) {
		if (content == null) {
			content = SQLiteDatabase.openDatabase(new File("stubs/server/data/content/v1/event.sqlite3").getAbsolutePath(),
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		}
		Cursor c = content.rawQuery(sql, args);
		cursors.add(c);
		assertTrue(c.moveToFirst());
		return c;
	}

	private static <T> List<T> rows(Cursor c, java.util.function.Function<Cursor, T> make) {
		List<T> out = new ArrayList<T>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			out.add(make.apply(c));
		}
		c.close();
		return out;
	}

	@Test
	public void contentCursorsAreReadByPosition() {
		// PWExhibitorsActivity's list (_id) and PWProductsActivity's lookup (dbid)
		PWExhibitor acme = new PWExhibitor(query("SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY name;"));
		assertEquals(1, acme.getDbid());
		assertEquals("Acme Robotics", acme.getName());
		assertEquals("555-0101", acme.getPhonenumber());
		assertEquals("USA", acme.getCountry());
		assertEquals("logo_1.png", acme.getLogoPath());
		PWExhibitor cedar = new PWExhibitor(query("SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company WHERE dbid = 3;"));
		assertEquals("Toronto", cedar.getCity());
		assertEquals("M5V 2T6", cedar.getZipcode());

		PWProduct product = new PWProduct(query("SELECT productid as _id, name, description, description_online, image_path, companyid FROM product WHERE companyid = 4"));
		assertEquals("Torque Driver Pro", product.getName());
		assertEquals("product_41.png", product.getImagePath());
		assertEquals(4, product.getCompanyId());

		// papers of session 2 (PWSessionDetailPagerAdapter)
		PWSession paper = new PWSession(query("SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, s.cancelled, s.room, s.parent_session_id FROM session s WHERE s.parent_session_id = ? order by s.name", "2"));
		assertEquals(5, paper.getSessionId());
		assertEquals(2, paper.getParentSessionId());
		assertEquals("2026-03-10T16:05:00", paper.getEndTime());
		assertEquals("Technology", paper.getTrack());
		assertEquals("Room 101", paper.getRoom());

		// speakers of session 1, by type then last name
		List<PWSpeaker> speakers = rows(query("SELECT p.id, p.company, p.first, p.last, p.title, p.bio, p.address1, p.address2, p.city, p.state, p.zip, p.country, p.email, p.type FROM speaker p join session_speaker_link l on p.id = l.speaker_id where l.session_id = ? order by p.type, p.last", "1"), PWSpeaker::new);
		assertEquals(2, speakers.size());
		assertEquals("Carter", speakers.get(0).getLast());
		assertEquals("Cedar Analytics", speakers.get(1).getCompany());
		assertEquals("Moderator", speakers.get(1).getType());

		// sessions of speaker 3 with the link's role last (PWSpeakerDetailPagerAdapter)
		List<PWSpeakerSession> sessions = rows(query("SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, s.cancelled, s.room, s.parent_session_id, l.speaker_type FROM session s join session_speaker_link l on s.id = l.session_id where l.speaker_id = ? order by s.start_time", "3"), PWSpeakerSession::new);
		assertEquals("Robotics in Retail", sessions.get(0).getName());
		assertEquals("Speaker", sessions.get(0).getRole());
		assertEquals("Author", sessions.get(1).getRole());
		assertEquals(2, sessions.get(1).getParentSessionId());
	}

	@Test
	public void favouritesCursorsAreReadByPosition() throws Exception {
		PWDatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), PWDatabaseHelper.class);
		PWExhibitor acme = new PWExhibitor(query("SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY name;"));
		acme.setEventId("101");
		Dao<PWExhibitor, Integer> exhibitors = helper.getPWExhibitorDataDao();
		exhibitors.create(acme);
		// PWFavoriteExhibitorListFragment's query, logoPath instead of logo_path
		Cursor c = ((AndroidDatabaseResults) exhibitors.queryRaw("SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logoPath FROM PWExhibitors WHERE eventId = \"101\" ORDER BY name;").closeableIterator().getRawResults()).getRawCursor();
		cursors.add(c);
		assertTrue(c.moveToFirst());
		PWExhibitor stored = new PWExhibitor(c);
		assertEquals(1, stored.getDbid());
		assertEquals("logo_1.png", stored.getLogoPath());
		assertEquals("<p>Warehouse <b>robots</b> and controllers.</p>", stored.getDescription());

		PWSession session = new PWSession(query("SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, s.cancelled, s.room, s.parent_session_id FROM session s WHERE s.parent_session_id = ? order by s.name", "2"));
		session.setEventId("101");
		Dao<PWSession, Integer> sessions = helper.getPWSessionDataDao();
		sessions.create(session);
		// PWFavoriteSessionListFragment's query: camelCase names and a literal 0 last
		c = ((AndroidDatabaseResults) sessions.queryRaw("SELECT sessionid, name, description, startTime, endTime, track, type, isCancelled, room, 0 FROM PWSessions WHERE eventId = \"101\" AND startTime = \"2026-03-10T15:45:00\" ORDER BY name;").closeableIterator().getRawResults()).getRawCursor();
		cursors.add(c);
		assertTrue(c.moveToFirst());
		PWSession fav = new PWSession(c);
		assertEquals(5, fav.getSessionId());
		assertEquals("Warehouse Robots at Scale", fav.getName());
		assertEquals("Room 101", fav.getRoom());
		assertEquals(0, fav.getParentSessionId());
	}

	@Test
	public void speakerSessionSurvivesTheSessionExtra() {
		PWSpeakerSession ses = rows(query("SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, s.cancelled, s.room, s.parent_session_id, l.speaker_type FROM session s join session_speaker_link l on s.id = l.session_id where l.speaker_id = ? order by s.start_time", "3"), PWSpeakerSession::new).get(1);
		PWExhibitor acme = new PWExhibitor(query("SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY name;"));
		// as PWSpeakerDetailPagerAdapter puts it and PWSessionDetailActivity reads it, with an
		// exhibitor after it to catch a parcel read out of step
		Intent intent = new Intent();
		intent.putExtra("session", ses);
		intent.putExtra("exhibitor", acme);
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent read = Intent.CREATOR.createFromParcel(p);
		read.setExtrasClassLoader(PWSession.class.getClassLoader());
		PWSession back = read.getParcelableExtra("session");
		assertTrue(back instanceof PWSpeakerSession);
		assertEquals("Author", ((PWSpeakerSession) back).getRole());
		assertEquals(2, back.getParentSessionId());
		assertEquals("2026-03-10T15:45:00", back.getStartTime());
		PWExhibitor ex = (PWExhibitor) read.getExtras().get("exhibitor");
		assertEquals("Acme Robotics", ex.getName());
		assertEquals("logo_1.png", ex.getLogoPath());

		// saved state of PWProductsActivity
		Bundle state = new Bundle();
		state.putParcelable("product", new PWProduct(query("SELECT productid as _id, name, description, description_online, image_path, companyid FROM product WHERE companyid = 4")));
		state.putParcelable("exhibitor", acme);
		p = Parcel.obtain();
		state.writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle restored = p.readBundle(PWProduct.class.getClassLoader());
		PWProduct product = restored.getParcelable("product");
		assertEquals(4, product.getCompanyId());
		assertEquals("<p>Precise torque for assembly.</p>", product.getDescriptionOnline());
		assertEquals("Acme Robotics", ((PWExhibitor) restored.getParcelable("exhibitor")).getName());
	}
}
