/*
 * Maps a file key to an absolute path using the F_T_AttachLink table, through the inherited
 * JdbcTemplate methods. Rows with save type "0" resolve under ROOT_DIR. Other types resolve
 * through the ROOT_DIR_<type> parameter plus a stored relative link. For an unknown key, an
 * existing file under ROOT_DIR is returned as it is. Otherwise a dated link is inserted under
 * currentSaveType, so that value must be set before the first lookup of a new key.
 */
package com.elderex.filemanager.server.util;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 基于数据库的文件路径定位方案
 *
 */
public class DbFilePath extends JdbcTemplate implements FilePath{
	private final static String SaveType_Old="0";
	private String currentSaveType;
	private DateFormat yearFormat=new SimpleDateFormat("yyyy");
	private SimpleDateFormat monthFormat=new SimpleDateFormat("yyyy-MM");
	private SimpleDateFormat dayFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 新文件保存到哪个ROOT_DIR_n
	 */
	public String getCurrentSaveType() {
		return currentSaveType;
	}

	public void setCurrentSaveType(String currentSaveType) {
		this.currentSaveType = currentSaveType;
	}


	public String findFile(String par) {
		checkKey(par);
		String sql="select * from F_T_AttachLink where key=?";
		Map ret=null;
		try {
			ret=queryForMap(sql, new Object[]{par});
			// SAVETYPE is turned into a string so it compares with "0" whether the column holds
			// text or a number.
			String saveType=ret.get("SAVETYPE").toString();
			if(SaveType_Old.equals(saveType))
				return AppConstants.ROOT_DIR+par;
			else
			{
				String root=SystemParameters.getInstance().getSystemParameter("ROOT_DIR_"+saveType);
				return root+ret.get("FILELINK");
			}
		} catch (EmptyResultDataAccessException e) {
			//查询不到的情况下，向新的保存策略转换
			//先确定老的保存策略
			String oldFile=AppConstants.ROOT_DIR+par;
			File f=new File(oldFile);
			if(f.isFile() && f.exists())
			{
				return oldFile;
			}
			else
			{
				//向新策略保存
				//yyyy/yyyy-MM/yyyy-MM-dd/key
				Date d=new Date();			
				String y=yearFormat.format(d);
				String m=monthFormat.format(d);
				String day=dayFormat.format(d);
				String root=SystemParameters.getInstance().getSystemParameter("ROOT_DIR_"+getCurrentSaveType());
				StringBuffer filelink=new StringBuffer();
				//相对路径
				filelink.append(y).append(File.separator).append(m).append(File.separator).append(day).append(File.separator).append(par) ;
				String sqlTemp="insert into F_T_AttachLink(key,FILELINK,SAVETYPE) values(?,?,?)";
				// The row is stored before the path is returned, so the next lookup of this key
				// takes the first branch and keeps the same dated folder.
				this.update(sqlTemp, new Object[]{par,filelink.toString(),getCurrentSaveType()});
				return root+filelink.toString();
			}
		}

	}

	private static void checkKey(String par) {
		if (par == null)
			return;
		// Splitting on both slash and backslash rejects a ".." segment whichever separator the key
		// uses; a null key passes unchecked.
		for (String seg : par.split("[/\\\\]")) {
			if ("..".equals(seg))
				throw new IllegalArgumentException("Invalid file key: " + par);
		}
	}

	@Override
	public int delFile(String par) {
		String sql="delete from F_T_AttachLink where key=?";
		return this.update(sql, new Object[]{par});
	}

	@Override
	public void setFileStatus(String par,int state)
	{
		String sql="update F_T_AttachLink set FILESTATUS=? where key=?";
		update(sql,new Object[]{state,par});
	}

	public static void main(String[] args) {
	}

}
