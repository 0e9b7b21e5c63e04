-- The app's local database, shipped as res/raw/gdma.db and copied to the databases folder at start.
-- FUNCTION_ITEM: the favourite functions (fun_id = FunContants codes, status Y shown / N removed).
-- After a change, rebuild the committed file:
--   rm -f src/main/res/raw/gdma.db && sqlite3 src/main/res/raw/gdma.db < src/main/sql/gdma.sql
CREATE TABLE FUNCTION_ITEM (fun_id TEXT PRIMARY KEY, status TEXT NOT NULL, display_sn TEXT);
INSERT INTO FUNCTION_ITEM (fun_id, status, display_sn) VALUES
    ('0001', 'Y', '1'),
    ('0002', 'Y', '2'),
    ('0003', 'Y', '3'),
    ('0004', 'Y', '4'),
    ('0005', 'Y', '5'),
    ('0006', 'Y', '6'),
    ('0007', 'Y', '7'),
    ('0008', 'Y', '8'),
    ('0009', 'Y', '9'),
    ('0010', 'N', '10'),
    ('0011', 'N', '11'),
    ('0012', 'N', '12');
