/*
 * Runs the service on a random port against its database and checks, over REST, Dubbo and device
 * messages, that weigh records are queried, read, replaced, stored and deleted. A local DMS object
 * records the subscriptions the service makes and every reply it sends to a device. Before each
 * test, rows with systemCode junit are removed and the recorded replies are cleared; each test
 * then seeds its own rows through the repository.
 */
package com.valdanix.bds.weigh;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.valdanix.bds.weigh.dao.IWeighRepository;
import com.valdanix.bds.weigh.dto.QueryConditionInfo;
import com.valdanix.bds.weigh.dto.WeighAttr;
import com.valdanix.bds.weigh.dto.WeighQueryCondition;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.DeviceManageServiceStandIn;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The jobs through the running service, against MariaDB and the DMS stand-in; test rows have systemCode junit.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
public class WeighDataApplicationTests {

    /**
     * Single quotes are swapped for double quotes to form JSON; its systemCode, disposeUnitCode,
     * weightNo and no reappear in the stored id and in the reply.
     */
    private static final String RECORD = ("{'systemCode':'junit','disposeUnitCode':'1','weightNo':'A','no':'7028',"
            + "'grossTime':'2016-08-04 20:09:23','tareTime':'2016-08-04 19:31:29','carNo':'浙G99999','netWeight':'3220'}").replace('\'', '"');
    /**
     * Filled by sendMsg, which the service calls over Dubbo from its own threads, hence a
     * copy-on-write list.
     */
    private static final List<IMsg> replies = new CopyOnWriteArrayList<>();
    private static final DeviceManageServiceStandIn dms = new DeviceManageServiceStandIn() {
        @Override
        public void sendMsg(IMsg msg) {
            super.sendMsg(msg);
            replies.add(msg);
        }
    };

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private IWeighRepository weighRepository;
    @Value("${dubbo.protocol.port}")
    private int dubboPort;

    @BeforeClass
    public static void startDms() {
        // Being static, this runs before the Spring context is built, so the DMS is already on
        // this port when the service subscribes.
        dms.export(20890);
    }

    @Before
    public void clean() {
        // Deleting by systemCode leaves other rows alone.
        jdbcTemplate.update("delete from weigh_data where systemCode = 'junit'");
        replies.clear();
    }

    private void insert(String id, String no, String netWeight) {
        WeighAttr attr = new WeighAttr();
        attr.setId(id);
        attr.setSystemCode("junit");
        attr.setNo(no);
        attr.setNetWeight(netWeight);
        attr.setGrossTime(new Date(1470341363000L));
        weighRepository.insertRawData(Lists.newArrayList(attr));
    }

    private JsonNode post(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // Swapping quotes lets JSON bodies be written inline; the answer is parsed as a generic
        // tree.
        return rest.postForObject(path, new HttpEntity<>(json.replace('\'', '"'), headers), JsonNode.class);
    }

    private String nos(JsonNode page) {
        StringBuilder nos = new StringBuilder();
        // Concatenates each row's no in row order, so "32" means row no 3 and then no 2.
        page.get("rows").forEach(row -> nos.append(row.get("no").asText()));
        return nos.toString();
    }

    @Test
    public void startsWithTableAndSubscribesForWeigh() {
        // Exactly one WEIGH subscription shows the service subscribed once; the count only proves
        // the table exists.
        assertThat(dms.subscribers.get("WEIGH")).hasSize(1);
        assertThat(jdbcTemplate.queryForObject("select count(*) from weigh_data", Long.class)).isNotNull();
    }

    @Test
    public void queriesByConditionsSortAndPage() {
        insert("junit1", "1", "10");
        insert("junit2", "2", "20");
        insert("junit3", "3", "10");
        JsonNode page = post("/bds/weigh/getHistoryDataBath", "{'filterPropertyMap':[{'property':'systemCode','value':'junit'}],"
                + "'sortValueMap':[{'property':'no','direction':'desc'}],'start':0,'limit':2}").get("data");
        // Descending by no gives 3, 2, 1; start 0 and limit 2 keep the first two, while total
        // still counts all three rows.
        assertThat(nos(page)).isEqualTo("32");
        assertThat(page.get("total").asLong()).isEqualTo(3);
        // The stored no is 4\5 with one backslash; the JSON body writes it escaped, so the "="
        // filter must match it exactly.
        insert("junit4", "4\\5", "40");
        assertThat(nos(post("/bds/weigh/getHistoryDataBath", "{'filterPropertyMap':[{'property':'no','value':'4\\\\5'}]}").get("data")))
                .isEqualTo("4\\5");
    }

    @Test
    public void conditionsAreJoinedByAndSkippingEmptyOnesAndSortsByEach() {
        insert("junit1", "1", "10");
        insert("junit2", "2", "20");
        insert("junit3", "3", "10");
        insert("junit4", "4", "30");
        JsonNode page = post("/bds/weigh/getHistoryDataBath", "{'filterPropertyMap':[{'property':'systemCode','value':'junit'},"
                + "{'property':'netWeight','operator':'<','value':'30'},{'property':'carNo','value':''}],"
                + "'sortValueMap':[{'property':'netWeight'},{'property':'no','direction':'desc'}],'start':1,'limit':5}").get("data");
        // Filtering keeps nos 1, 2 and 3 (netWeight 10, 20, 10), and the empty carNo filter is
        // skipped. Sorting by netWeight ascending and then no descending gives 3, 1, 2; start 1
        // drops the first, leaving "12".
        assertThat(nos(page)).isEqualTo("12");
        assertThat(page.get("total").asLong()).isEqualTo(3);
        // With every filter skipped, the test expects null data rather than all rows.
        assertThat(post("/bds/weigh/getHistoryDataBath", "{'filterPropertyMap':[{'property':'carNo','value':''}]}")
                .get("data").isNull()).isTrue();
    }

    @Test
    public void fetchesOneRecordById() throws Exception {
        insert("junit1", "1", "10");
        JsonNode found = rest.getForObject("/bds/weigh/getHistoryDataById?id=junit1", JsonNode.class).get("data");
        assertThat(found.get("netWeight").asText()).isEqualTo("10");
        // The time comes back as yyyy-MM-dd HH:mm:ss text, and an unknown id gives null data
        // rather than an error.
        assertThat(found.get("grossTime").asText()).isEqualTo("2016-08-04 20:09:23");
        assertThat(rest.getForObject("/bds/weigh/getHistoryDataById?id=junit0", JsonNode.class).get("data").isNull()).isTrue();
        // 400 reads over 4 threads must all render the same grossTime text.
        for (Future<JsonNode> read : Executors.newFixedThreadPool(4).invokeAll(Collections.<Callable<JsonNode>>nCopies(400,
                () -> rest.getForObject("/bds/weigh/getHistoryDataById?id=junit1", JsonNode.class).get("data")))) {
            assertThat(read.get().get("grossTime").asText()).isEqualTo("2016-08-04 20:09:23");
        }
    }

    @Test
    public void updateReplacesTheRowOrAnswersError() {
        insert("junit1", "1", "10");
        assertThat(post("/bds/weigh/update", "{'id':'junit1','systemCode':'junit','netWeight':'99','tareTime':'2016-08-04 19:31:29'}")
                .get("code").asInt()).isEqualTo(0);
        WeighAttr updated = weighRepository.getById("junit1");
        assertThat(updated.getNetWeight()).isEqualTo("99");
        // no comes back null, so update replaces the whole row with the posted record instead of
        // merging fields.
        assertThat(updated.getNo()).isNull();
        // A record without id is answered with code 1 and a message naming id.
        JsonNode error = post("/bds/weigh/update", "{'systemCode':'junit'}");
        assertThat(error.get("code").asInt()).isEqualTo(1);
        assertThat(error.get("message").asText()).contains("id");
    }

    @Test
    public void servesTheSameCallsOverDubbo() {
        insert("junit1", "1", "10");
        // A direct Dubbo reference to the service's own port runs the same three calls as the REST
        // tests.
        ReferenceConfig<IWeighDataService> reference = new ReferenceConfig<>();
        reference.setApplication(new ApplicationConfig("junit"));
        reference.setInterface(IWeighDataService.class);
        reference.setUrl("dubbo://127.0.0.1:" + dubboPort);
        IWeighDataService remote = reference.get();
        WeighAttr attr = remote.getHistoryDataById("junit1");
        attr.setNetWeight("11");
        remote.update(attr);
        WeighQueryCondition condition = new WeighQueryCondition();
        QueryConditionInfo bySystem = new QueryConditionInfo();
        bySystem.setProperty("systemCode");
        bySystem.setValue("junit");
        condition.getFilterPropertyMap().add(bySystem);
        assertThat(remote.getHistoryDataBath(condition).getRows()).extracting("netWeight").containsExactly("11");
    }

    @Test
    public void storesAWeighingAndAnswersTheTerminal() {
        // Code 9 from device T9 of type WEIGH carries a weighing. The id looked up joins T9 with
        // RECORD's systemCode, disposeUnitCode, weightNo and no.
        IMsg weighing = dms.receive("9 WEIGH T9 " + RECORD);
        WeighAttr stored = weighRepository.getById("T9junit1A7028");
        assertThat(stored.getTerm_id()).isEqualTo("T9");
        assertThat(stored.getCarNo()).isEqualTo("浙G99999");
        // AssertJ compares the Date with ISO text, so tareTime was parsed from RECORD's yyyy-MM-dd
        // HH:mm:ss form.
        assertThat(stored.getTareTime()).isEqualTo("2016-08-04T19:31:29");
        assertThat(replies).hasSize(1);
        IMsg reply = replies.get(0);
        // The answer has code 10, goes back to T9 and carries the request's tag, so the two can be
        // paired.
        assertThat(reply).extracting("msgCode", "targetDeviceId", "tag").containsExactly("10", "T9", weighing.getTag());
        // disposeUnitCode comes back as SiteCode and no as recordNO, with Result 1.
        assertThat(reply.get("DataContent"))
                .isEqualTo("{\"ErrorInfo\":{},\"Result\":1,\"SiteCode\":\"1\",\"SystemCode\":\"junit\",\"recordNO\":\"7028\"}");
    }

    @Test
    public void deletesOnTerminalRequestAndAnswers() {
        insert("T9junit1A7028", "7028", "10");
        // Code 13 with the record's id asks for deletion; the id is added as the first JSON key.
        dms.receive("13 WEIGH T9 " + RECORD.replace("{", "{\"id\":\"T9junit1A7028\","));
        assertThat(weighRepository.getById("T9junit1A7028")).isNull();
        assertThat(replies).extracting("msgCode", "targetDeviceId").containsExactly(tuple("14", "T9"));
    }

    @Test
    public void leavesUnknownCodesAndMalformedWeighingsAlone() {
        // Code 1 is not handled, and code 9 with a body that is not JSON stores nothing; neither
        // gets a reply.
        dms.receive("1 WEIGH T9 " + RECORD);
        dms.receive("9 WEIGH T9 not json");
        assertThat(replies).isEmpty();
        assertThat(jdbcTemplate.queryForObject("select count(*) from weigh_data where systemCode = 'junit'", Long.class)).isZero();
    }
}
