-- The bundled database (assets/tie_db_kor_chi.sqlite), made from this file at build time.
-- Lite content: sub-categories 1 and 2 of category 1 are free; phrases with id > 58 are locked.
CREATE TABLE category (id INTEGER PRIMARY KEY, name TEXT, image TEXT);
CREATE TABLE sub_category (id INTEGER PRIMARY KEY, name TEXT, category_id INTEGER);
CREATE TABLE phrase (id INTEGER PRIMARY KEY, source TEXT, destination1 TEXT, destination2 TEXT,
    category INTEGER, sub_category INTEGER, female_sound TEXT);
CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, `order` INTEGER);
CREATE TABLE favorite_phrase (favorite_id INTEGER, phrase_id INTEGER, PRIMARY KEY (favorite_id, phrase_id));
-- A group's phrase links go with the group.
CREATE TRIGGER favorite_delete AFTER DELETE ON favorite
BEGIN
    DELETE FROM favorite_phrase WHERE favorite_id = OLD.id;
END;

INSERT INTO category VALUES
    (1, 'Greetings', 'cat_greetings.png'),
    (2, 'Dining', 'cat_dining.png'),
    (3, 'Travel', 'cat_travel.png'),
    (4, 'Shopping', 'cat_shopping.png');

INSERT INTO sub_category VALUES
    (1, 'Hello and Goodbye', 1),
    (2, 'Introductions', 1),
    (3, 'Thanks and Apologies', 1),
    (4, 'At the Restaurant', 2),
    (5, 'Directions', 3),
    (6, 'At the Market', 4);

INSERT INTO phrase VALUES
    (1, 'Hello', '你好', '안녕하세요', 1, 1, 'sounds/1.wav'),
    (2, 'Good morning', '早上好', '좋은 아침입니다', 1, 1, 'sounds/2.wav'),
    (3, 'Goodbye', '再见', '안녕히 가세요', 1, 1, 'sounds/3.wav'),
    (4, 'My name is Min.', '我叫敏。', '제 이름은 민입니다.', 1, 2, 'sounds/4.wav'),
    (5, 'Nice to meet you.', '很高兴认识你。', '만나서 반갑습니다.', 1, 2, 'sounds/5.wav'),
    (6, 'Where are you from?', '你从哪里来？', '어디에서 오셨어요?', 1, 2, 'sounds/6.wav'),
    (7, 'Thank you', '谢谢', '감사합니다', 1, 3, 'sounds/7.wav'),
    (59, 'I am sorry.', '对不起。', '죄송합니다.', 1, 3, 'sounds/59.wav'),
    (60, 'The menu, please.', '请给我菜单。', '메뉴 주세요.', 2, 4, 'sounds/60.wav'),
    (61, 'The bill, please.', '请结账。', '계산해 주세요.', 2, 4, 'sounds/61.wav'),
    (62, 'Where is the station?', '车站在哪里？', '역이 어디예요?', 3, 5, 'sounds/62.wav'),
    (63, 'How much is this?', '这个多少钱？', '이거 얼마예요?', 4, 6, 'sounds/63.wav');
