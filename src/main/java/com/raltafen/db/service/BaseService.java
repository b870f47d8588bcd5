package com.raltafen.db.service;

import java.util.List;

/**
 * Generic data access contract. Ids are Integer, while getData takes long offset and size plus a
 * where string.
 */
public interface BaseService<T> {
	/**
	 * 根据 id 获取这个对象
	 * 
	 * @param id
	 */
	T find(Integer id);

	/**
	 * 更新这个对象
	 * 
	 * @param t
	 */
	void update(T t);

	/**
	 * 保存这个对象
	 * 
	 * @param t
	 */
	void save(T t);

	/**
	 * 通过 id 删除对象
	 * 
	 * @param id
	 */
	void delete(Integer id);

	/**
	 * 获取数据库中 表 对应的 数据 的 条数
	 */
	int getCount();

	/**
	 * 获取数据库中这点数据
	 * 
	 * @param firstIndex
	 * @param maxResult
	 */
	List<T> getData(long firstIndex, long maxResult, String where);
}
