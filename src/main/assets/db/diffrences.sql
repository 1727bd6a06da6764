-- Source of diffrences.db (the level database the app copies from assets on first start).
-- Rebuild: rm -f diffrences.db && sqlite3 diffrences.db < diffrences.sql
-- Pictures are 320x240; errors hold full-size pixel rectangles of the differences.
PRAGMA user_version = 10;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, chapter_id INTEGER, no_images INTEGER);
CREATE TABLE stages (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_nr INTEGER, score INTEGER DEFAULT 0,
  max INTEGER, completed INTEGER DEFAULT 0, no_hearts INTEGER DEFAULT 0, no_hints INTEGER DEFAULT 0,
  time_spent INTEGER DEFAULT 0, locked INTEGER DEFAULT 1, order_id INTEGER, wascompleted INTEGER DEFAULT 0,
  chapter_id INTEGER);
CREATE TABLE errors (_id INTEGER PRIMARY KEY AUTOINCREMENT, left_side INTEGER, top_side INTEGER,
  right_side INTEGER, bottom_side INTEGER, stage_id INTEGER, found INTEGER DEFAULT 0);
INSERT INTO chapters (chapter_id, no_images) VALUES (1, 6), (2, 1);
-- a new install: no progress; chapter 1 opens at its first level (101 is past the bundled limit of 100,
-- its pictures are downloaded); chapter 2 (one special level) is unlocked, the list shows it by order_id
INSERT INTO stages (_id, image_nr, score, max, completed, no_hearts, no_hints, time_spent, locked, order_id, wascompleted, chapter_id) VALUES
  (1, 1, 0, 3, 0, 0, 0, 0, 0, 1, 0, 1),
  (2, 2, 0, 3, 0, 0, 0, 0, 1, 2, 0, 1),
  (3, 3, 0, 3, 0, 0, 0, 0, 1, 3, 0, 1),
  (4, 4, 0, 3, 0, 0, 0, 0, 1, 4, 0, 1),
  (5, 5, 0, 3, 0, 0, 0, 0, 1, 5, 0, 1),
  (6, 101, 0, 3, 0, 0, 0, 0, 1, 6, 0, 1),
  (7, 1, 0, 3, 0, 0, 0, 0, 0, 2, 0, 2);
INSERT INTO errors (stage_id, left_side, top_side, right_side, bottom_side, found) VALUES
  (1, 20, 20, 80, 70, 0), (1, 200, 40, 270, 100, 0), (1, 120, 150, 190, 210, 0),
  (2, 30, 140, 90, 200, 0), (2, 150, 30, 210, 90, 0), (2, 240, 150, 300, 220, 0),
  (3, 40, 40, 100, 100, 0), (3, 220, 20, 290, 80, 0), (3, 140, 160, 200, 220, 0),
  (4, 20, 160, 80, 220, 0), (4, 130, 20, 200, 80, 0), (4, 230, 120, 300, 190, 0),
  (5, 50, 50, 110, 110, 0), (5, 200, 150, 260, 210, 0), (5, 130, 90, 190, 140, 0),
  (6, 30, 30, 90, 90, 0), (6, 220, 60, 290, 120, 0), (6, 110, 160, 180, 220, 0),
  (7, 60, 30, 120, 90, 0), (7, 210, 100, 280, 160, 0), (7, 100, 160, 160, 220, 0);
