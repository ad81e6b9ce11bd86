CREATE TABLE IF NOT EXISTS F_T_AttachLink (
	key varchar(255) PRIMARY KEY,
	FILELINK varchar(1024),
	SAVETYPE varchar(20),
	FILESTATUS integer
);
