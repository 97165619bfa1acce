-- The newer base data that the stub server offers through CXJCSJZXBB. The build applies this to
-- a copy of src/main/data/lemontree.sql and zips the result with the pictures into
-- target/data/lemontree_data.zip; the stub reads the new version from the line below.
UPDATE QuanJuCanShu SET DateVal = '2025-06-01 08:00:00' WHERE Name = 'BaseDataVer';
