-- Tables that share.addDataBase fills; load with: mariadb -u USERNAME -p DATABASE < src/main/resources/schema.sql
CREATE TABLE IF NOT EXISTS 3_t1_b (X varchar(350), Y varchar(350));
CREATE TABLE IF NOT EXISTS 3_t2_b (X varchar(350), Y varchar(350));
CREATE TABLE IF NOT EXISTS 3_t3_b (X varchar(350), Y varchar(350));
