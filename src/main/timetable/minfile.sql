-- The timetable asset: the build makes minfile.db from this file and packs it as minfile.7z.
-- trains: stnlist, arr and dep are aligned lists; a time is "<journey day> <HH:mm>".
-- days: run-day flags at the origin, Monday first.
CREATE TABLE trains (id INTEGER, zone TEXT, name TEXT, number TEXT, days TEXT, stnlist TEXT,
    type TEXT, classes TEXT, rake TEXT, arr TEXT, dep TEXT);
CREATE TABLE stations (code TEXT, name TEXT, lat REAL, lon REAL);

INSERT INTO trains VALUES (1, 'NR', 'Bhopal Shatabdi', '12002', '1101111', '[NDLS,MTJ,AGC,GWL,JHS,BPL]',
    'express', 'CC,EC', 'LHB', '[1 06:00,1 07:19,1 07:50,1 09:23,1 10:45,1 14:40]',
    '[1 06:00,1 07:21,1 07:55,1 09:28,1 10:50,1 14:40]');
INSERT INTO trains VALUES (2, 'NR', 'New Delhi Shatabdi', '12001', '1111011', '[BPL,JHS,GWL,AGC,MTJ,NDLS]',
    'express', 'CC,EC', 'LHB', '[1 15:15,1 19:00,1 20:15,1 21:55,1 22:35,1 23:55]',
    '[1 15:15,1 19:05,1 20:20,1 22:00,1 22:37,1 23:55]');
INSERT INTO trains VALUES (3, 'NR', 'Taj Holiday Special', '04400', '0000011', '[NDLS,MTJ,AGC]',
    'maybe', 'SL,2S', 'ICF', '[1 08:00,1 09:40,1 10:30]', '[1 08:00,1 09:42,1 10:30]');
INSERT INTO trains VALUES (4, 'WCR', 'Night Mail', '22222', '1010100', '[NDLS,AGC,JHS,BPL]',
    'mail', 'SL,3A,2A', 'ICF', '[1 22:30,2 01:15,2 03:40,2 07:55]', '[1 22:30,2 01:20,2 03:45,2 07:55]');
INSERT INTO trains VALUES (5, 'NER', 'Lucknow Intercity', '15043', '1111111', '[CNB,LKO]',
    'express', '2S', 'ICF', '[1 07:00,1 08:25]', '[1 07:00,1 08:25]');

INSERT INTO stations VALUES ('NDLS', 'New Delhi', 28.6430, 77.2194);
INSERT INTO stations VALUES ('MTJ', 'Mathura Jn', 27.4800, 77.6730);
INSERT INTO stations VALUES ('AGC', 'Agra Cantt', 27.1585, 77.9900);
INSERT INTO stations VALUES ('GWL', 'Gwalior Jn', 26.2170, 78.1820);
INSERT INTO stations VALUES ('JHS', 'Jhansi Jn', 25.4486, 78.5696);
INSERT INTO stations VALUES ('BPL', 'Bhopal Jn', 23.2680, 77.4120);
INSERT INTO stations VALUES ('CNB', 'Kanpur Central', 26.4530, 80.3500);
INSERT INTO stations VALUES ('LKO', 'Lucknow', 26.8320, 80.9230);
