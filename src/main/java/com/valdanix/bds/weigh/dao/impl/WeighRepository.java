/*
 * Reads and writes the weigh_data table through two access paths. JPA native queries on the MyCat
 * EntityManager handle deletes, lookups and paged searches, while a JdbcTemplate batch inserts
 * rows. Query results arrive as Object[] rows, and createWeighAttr maps them by column position.
 * The insert column list and the select * column order must therefore both follow the same
 * 33-field layout. Date columns are parsed back into Date values with a per-thread
 * SimpleDateFormat.
 */
package com.valdanix.bds.weigh.dao.impl;

import static com.valdanix.bds.weigh.constant.DBConstant.MYCAT_TRANSACTION_MANAGER;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.valdanix.bds.weigh.dao.IWeighRepository;
import com.valdanix.bds.weigh.dto.WeighAttr;
import com.valdanix.dto.QueryResult;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Repository
public class WeighRepository implements IWeighRepository{

	/**
	 * The unit name is a literal here rather than DBConstant.MYCAT_PERSISTENCE_UNIT, although the
	 * two values are equal.
	 */
	@PersistenceContext(unitName = "myCatPersistenceUnit")
    private EntityManager entityManager;

    @Autowired
    private JdbcTemplate jdbcTemplate;

	    /**
	     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; text not in
	     * the yyyy-MM-dd HH:mm:ss form makes parse throw ParseException.
	     */
	    private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
	
		/**
		 * Names 33 columns and 33 placeholders, and setValues binds them in exactly this order, so
		 * any column added here needs a setter at the same position.
		 */
		private final String INSERT_DATA_SQL = "insert into weigh_data(id,systemCode,tareTime,sourceUnit,handleUnitInnerCode,memo,no,sourceUnitInnerCode,transportUnitInnerCode,"
		+ "term_id,areaInnerCode,area,weightNo,icCodeInnerCode,driver,icCode,url1,url2,url3,url4,disposeUnitCode,weighMan,carInnerCode,tareWeight,grossTime,"
		+ "handleUnit,grossWeight,netWeight,carNo,productNameInnerCode,transportUnit,productName,create_time)"
		+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	@Override
	@Transactional(MYCAT_TRANSACTION_MANAGER)
	public int deleteById(String id) {
		String sql = "delete from weigh_data where id=?1";
        Query nativeQuery = entityManager.createNativeQuery(sql);
        nativeQuery.setParameter(1, id);
        return nativeQuery.executeUpdate();
	}

	@Override
	public void insertRawData(final List<WeighAttr> weighAttrs) {
		// The whole list goes out as one JDBC batch, because getBatchSize reports its full size
		// and setValues is called once per index.
		jdbcTemplate.batchUpdate(INSERT_DATA_SQL, new BatchPreparedStatementSetter() {
			
			@Override
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				WeighAttr weighAttr = weighAttrs.get(i);
				// JDBC parameter indexes start at 1 and advance after each bind, so the order of
				// the binds below is what matches them to columns.
				int index =1;
				ps.setString(index++, weighAttr.getId());
				ps.setString(index++, weighAttr.getSystemCode());
				// java.util.Date is converted to java.sql.Timestamp, keeping milliseconds, and a
				// null date is passed as null.
				ps.setTimestamp(index++, weighAttr.getTareTime()==null ? null :new java.sql.Timestamp(weighAttr.getTareTime().getTime()));
				ps.setString(index++, weighAttr.getSourceUnit());
				ps.setString(index++, weighAttr.getHandleUnitInnerCode());
				ps.setString(index++, weighAttr.getMemo());
				ps.setString(index++, weighAttr.getNo());
				ps.setString(index++, weighAttr.getSourceUnitInnerCode());
				ps.setString(index++, weighAttr.getTransportUnitInnerCode());
				ps.setString(index++, weighAttr.getTerm_id());
				ps.setString(index++, weighAttr.getAreaInnerCode());
				ps.setString(index++, weighAttr.getArea());
				ps.setString(index++, weighAttr.getWeightNo());
				ps.setString(index++, weighAttr.getIcCodeInnerCode());
				ps.setString(index++, weighAttr.getDriver());
				ps.setString(index++, weighAttr.getIcCode());
				ps.setString(index++, weighAttr.getUrl1());
				ps.setString(index++, weighAttr.getUrl2());
				ps.setString(index++, weighAttr.getUrl3());
				ps.setString(index++, weighAttr.getUrl4());
				ps.setString(index++, weighAttr.getDisposeUnitCode());
				ps.setString(index++, weighAttr.getWeighMan());
				ps.setString(index++, weighAttr.getCarInnerCode());
				// Weights are bound as strings, in the same form WeighAttr holds them.
				ps.setString(index++, weighAttr.getTareWeight());
				ps.setTimestamp(index++, weighAttr.getGrossTime() == null ? null : new java.sql.Timestamp(weighAttr.getGrossTime().getTime()));
				ps.setString(index++, weighAttr.getHandleUnit());
				ps.setString(index++, weighAttr.getGrossWeight());
				ps.setString(index++, weighAttr.getNetWeight());
				ps.setString(index++, weighAttr.getCarNo());
				ps.setString(index++, weighAttr.getProductNameInnerCode());
				ps.setString(index++, weighAttr.getTransportUnit());
				ps.setString(index++, weighAttr.getProductName());
				ps.setTimestamp(index++, weighAttr.getCreate_time() ==null ? null : new java.sql.Timestamp(weighAttr.getCreate_time().getTime()));
			}
			
			@Override
			public int getBatchSize() {
				return weighAttrs.size();
			}
		});
	}

	@Override
	public WeighAttr getById(String id) {
		// Uses a JPA positional parameter ?1, and select * relies on the table's column order
		// matching createWeighAttr's indexes.
		String sql = "select * from weigh_data where id=?1";
        Query querySelect = entityManager.createNativeQuery(sql);
        querySelect.setParameter(1, id);
        List<Object[]> datas = querySelect.getResultList();
        // An id with no row yields null, not an exception.
        if (CollectionUtils.isEmpty(datas)) {
        	return null;
        }
        try {
        	// Only the first returned row is mapped; if one of its dates fails to parse, the error
        	// is printed and the method returns null.
        	return createWeighAttr(datas.get(0));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
	}

	@Override
	public QueryResult<WeighAttr> getHistoryDataBath(String condition, List<String> values, String sort, int start, int limit) {
		  // condition is concatenated into both statements as raw SQL, so it must be non-empty and
		  // carry positional placeholders numbered to match values; sort is appended after ORDER
		  // BY unchanged.
		  StringBuffer sqlQuery = new StringBuffer("select * from weigh_data where "+condition);
		  // The count query reuses the same condition without ordering or paging, so it gives the
		  // total number of matching rows across all pages.
		  StringBuffer sqlCount = new StringBuffer("select count(*) from weigh_data where "+condition);
		  if (!Strings.isNullOrEmpty(sort)) {
			  sqlQuery.append(" order by ").append(sort);
		  }
		  Query querySelect = entityManager.createNativeQuery(sqlQuery.toString());
	      Query queryCount = entityManager.createNativeQuery(sqlCount.toString());
	      // Each value is bound at the same position in both queries; with values [A, B],
	      // parameter 1 is A and 2 is B in each, and a null list throws NullPointerException.
	      for (int i = 0; i < values.size(); i++) {
	    	  querySelect.setParameter(i + 1, values.get(i));
	    	  queryCount.setParameter(i + 1, values.get(i));
	      }
	      // 获取分页数据
	      if (start != -1 && limit != -1) {
	    	  querySelect.setFirstResult(start);
	    	  querySelect.setMaxResults(limit);
	      }
	      
	      List<Object[]> datas = querySelect.getResultList();
	      // count(*) comes back as a single scalar whose Java type depends on the driver, so it is
	      // read through its string form.
	      long count = Long.parseLong(queryCount.getResultList().get(0).toString());
	      QueryResult<WeighAttr> queryResult = null;
	      // Only exceptions not handled inside buildQueryResult, such as a row with fewer than 33
	      // columns, land here, and then an empty page with total 0 replaces the whole result.
	      try {
	    	  queryResult = buildQueryResult(datas, count);
	      } catch (Exception e) {
	          e.printStackTrace();
	          queryResult = new QueryResult<>(new ArrayList<WeighAttr>(0), 0L);
	      }
	      return queryResult;
	}

	@Override
	public QueryResult<WeighAttr> buildQueryResult(List<Object[]> datas, long rowCount) {
		List<WeighAttr> weighAttrs = Lists.newArrayList();
		// A row whose date fails to parse is printed and skipped, so the list can be shorter than
		// the page while rowCount still counts that row.
		for (Object[] arrayData : datas) {
			try {
				weighAttrs.add(createWeighAttr(arrayData));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return new QueryResult<>(weighAttrs, rowCount);
	}

	@Override
	public WeighAttr createWeighAttr(Object[] datas) throws ParseException {
		WeighAttr weighAttr = new WeighAttr();
		weighAttr.setId(datas[0] == null ? null : datas[0].toString());
		weighAttr.setSystemCode(datas[1] == null ? null : datas[1].toString());
		// Dates are parsed from their string form; if the driver returns a java.sql.Timestamp, its
		// fractional seconds are ignored, because parse stops after the pattern, so milliseconds
		// are lost.
		weighAttr.setTareTime(datas[2] == null ? null : sdf.get().parse(datas[2].toString()));
		weighAttr.setSourceUnit(datas[3] == null ? null : datas[3].toString());
		weighAttr.setHandleUnitInnerCode(datas[4] == null ? null : datas[4].toString());
		weighAttr.setMemo(datas[5] == null ? null : datas[5].toString());
		weighAttr.setNo(datas[6] == null ? null : datas[6].toString());
		weighAttr.setSourceUnitInnerCode(datas[7] == null ? null : datas[7].toString());
		weighAttr.setTransportUnitInnerCode(datas[8] == null ? null : datas[8].toString());
		weighAttr.setTerm_id(datas[9] == null ? null : datas[9].toString());
		weighAttr.setAreaInnerCode(datas[10] == null ? null : datas[10].toString());
		weighAttr.setArea(datas[11] == null ? null : datas[11].toString());
		weighAttr.setWeightNo(datas[12] == null ? null : datas[12].toString());
		weighAttr.setIcCodeInnerCode(datas[13] == null ? null : datas[13].toString());
		weighAttr.setDriver(datas[14] == null ? null : datas[14].toString());
		weighAttr.setIcCode(datas[15] == null ? null : datas[15].toString());
		weighAttr.setUrl1(datas[16] == null ? null : datas[16].toString());
		weighAttr.setUrl2(datas[17] == null ? null : datas[17].toString());
		weighAttr.setUrl3(datas[18] == null ? null : datas[18].toString());
		weighAttr.setUrl4(datas[19] == null ? null : datas[19].toString());
		weighAttr.setDisposeUnitCode(datas[20] == null ? null : datas[20].toString());
		weighAttr.setWeighMan(datas[21] == null ? null : datas[21].toString());
		weighAttr.setCarInnerCode(datas[22] == null ? null : datas[22].toString());
		weighAttr.setTareWeight(datas[23] == null ? null : datas[23].toString());
		weighAttr.setGrossTime(datas[24] == null ? null : sdf.get().parse(datas[24].toString()));
		weighAttr.setHandleUnit(datas[25] == null ? null : datas[25].toString());
		weighAttr.setGrossWeight(datas[26] == null ? null : datas[26].toString());
		weighAttr.setNetWeight(datas[27] == null ? null : datas[27].toString());
		weighAttr.setCarNo(datas[28] == null ? null : datas[28].toString());
		weighAttr.setProductNameInnerCode(datas[29] == null ? null : datas[29].toString());
		weighAttr.setTransportUnit(datas[30] == null ? null : datas[30].toString());
		weighAttr.setProductName(datas[31] == null ? null : datas[31].toString());
		weighAttr.setCreate_time(datas[32] == null ? null : sdf.get().parse(datas[32].toString()));
		return weighAttr;
	}
}
