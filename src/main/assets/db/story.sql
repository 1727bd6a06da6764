-- The story database (db/story): the schema StoryRoomDataBase_Impl validates, and two stories.
-- Build: rm -f story && sqlite3 story < story.sql  (or python3: sqlite3.connect('story').executescript(...))
CREATE TABLE `story` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `apple_num` INTEGER NOT NULL, `chapter_count` INTEGER NOT NULL);
CREATE TABLE `chapter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` INTEGER NOT NULL, FOREIGN KEY(`story_id`) REFERENCES `story`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );
CREATE INDEX `index_chapter_story_id` ON `chapter` (`story_id`);
CREATE TABLE `chapterDiffs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, `left` INTEGER NOT NULL, `right` INTEGER NOT NULL, `top` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, FOREIGN KEY(`chapter_id`) REFERENCES `chapter`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );
CREATE INDEX `index_chapterDiffs_chapter_id` ON `chapterDiffs` (`chapter_id`);
CREATE TABLE `chapterDsc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chapter_id` INTEGER NOT NULL, `str_en` TEXT, `str_ch-rCN` TEXT, `str_zh-rTW` TEXT, `str_ja` TEXT, `str_ko` TEXT, `str_hi` TEXT, `str_id` TEXT, `str_pt` TEXT, `str_es` TEXT, `str_de` TEXT, `str_fr` TEXT, `str_it` TEXT, `str_tr` TEXT, `str_ms` TEXT, `str_th` TEXT, `str_vi` TEXT, `str_in` TEXT, FOREIGN KEY(`chapter_id`) REFERENCES `chapter`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );
CREATE INDEX `index_chapterDsc_chapter_id` ON `chapterDsc` (`chapter_id`);
CREATE TABLE `storyTitles` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `story_id` INTEGER NOT NULL, `str_en` TEXT, `str_ch-rCN` TEXT, `str_zh-rTW` TEXT, `str_ja` TEXT, `str_ko` TEXT, `str_hi` TEXT, `str_id` TEXT, `str_pt` TEXT, `str_es` TEXT, `str_de` TEXT, `str_fr` TEXT, `str_it` TEXT, `str_tr` TEXT, `str_ms` TEXT, `str_th` TEXT, `str_vi` TEXT, `str_in` TEXT, FOREIGN KEY(`story_id`) REFERENCES `story`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION );
CREATE INDEX `index_storyTitles_story_id` ON `storyTitles` (`story_id`);
CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT);
INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'cd6a110d197a711889d02a4e76bafa72');

-- Story 1 costs 2 apples and has 2 chapters after its intro; story 2 costs 3 and has 1.
-- Chapter 0 of each is text only; the others have up to three differences (order 1..3).
-- Difference boxes are in picture pixels (pictures are 300x200) with y counted from the bottom.
INSERT INTO story VALUES (1, 2, 2), (2, 3, 1);
INSERT INTO storyTitles (story_id, str_en, str_de, str_tr) VALUES (1, 'The Lost Key', 'Der verlorene Schluessel', 'Kayip Anahtar'), (2, 'The Red Boat', 'Das rote Boot', NULL);
INSERT INTO chapter VALUES (1, 1), (2, 1), (3, 1), (4, 2), (5, 2);
INSERT INTO chapterDsc (chapter_id, str_en) VALUES
  (1, 'Mia cannot find the key to the old house.'),
  (2, 'The key was not under the mat.'),
  (3, 'At last the key was in the garden. The end.'),
  (4, 'A red boat waits at the lake.'),
  (5, 'The boat sails home. The end.');
INSERT INTO chapterDiffs (chapter_id, `order`, `left`, `right`, `top`, `bottom`) VALUES
  (2, 1, 20, 80, 120, 180),
  (2, 2, 200, 260, 20, 80),
  (3, 1, 20, 80, 120, 180),
  (3, 2, 120, 180, 70, 130),
  (3, 3, 220, 280, 20, 80),
  (5, 1, 120, 180, 70, 130);
PRAGMA user_version = 1;
