package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop and billing commands of the stand-in platform server (see {@link PlatformServer}):
 * the balance (103), goods lists, details and categories (601, 603, 607), buy orders (602), paying
 * an order from the balance (608) or in the app's own currency (610), the currency and its balance
 * (609), order state and result (202, 203), pay records (201), recharge records (209), owned goods
 * (605, 606) and using them up (604), and what the user got since the shop last asked (611).
 * It holds the goods and categories it is given and the recharges it is given; each user's balance,
 * orders and owned goods are kept apart, the user being the one LoginCommands holds the session of.
 * Billing answers unpaid: an order is paid only when the test itself called {@link #markPaid};
 * ownership comes from paid orders only.
 */
public class ShopCommands {
	static final int UNPAID = 20, PAID = 21; // the order states the client reads (NdPayForAnotherOrder)
	private final Map<String, Map<String, Object>> goods = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> categories = new LinkedHashMap<String, String>();
	private final Set<String> paidByTest = new HashSet<String>();
	private final List<String[]> recharges = new ArrayList<String[]>(); // time, serial, type, amount
	private final Map<String, Customer> customers = new HashMap<String, Customer>(); // uin -> what it keeps for that user
	private final LoginCommands login;
	private String customCurrency; // null: the platform's own currency
	private long daysPassed;
	private int nextSerial = 1;

	/** One user's balance, orders and owned goods, and the goods got that 611 has not told yet. */
	private static class Customer {
		final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>(); // by either serial
		final Map<String, int[]> held = new LinkedHashMap<String, int[]>(); // product -> remaining count
		final Map<String, long[]> heldTimes = new LinkedHashMap<String, long[]>(); // product -> start, end (0: none)
		final List<String> got = new ArrayList<String>();
		double balance;
	}

	public ShopCommands(PlatformServer server, LoginCommands login) {
		this.login = login;
		server.serve(103, new PlatformServer.Command() { // the platform balance
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.put("Balance", String.valueOf(user().balance));
				reply.put("HasPassword", "1");
				reply.put("NeedCheckPayPassword", "0");
				return 0;
			}
		});
		server.serve(609, new PlatformServer.Command() { // the app's currency and the balance in it
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.put("CurrencyName", customCurrency == null ? "" : customCurrency);
				reply.put("Unit", customCurrency == null ? "" : customCurrency);
				reply.put("Ratio", 1);
				reply.put("CurrencyType", customCurrency == null ? 0 : 1);
				reply.put("Balance", user().balance);
				return 0;
			}
		});
		server.serve(607, new PlatformServer.Command() { // categories
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>();
				for (Map.Entry<String, String> e : categories.entrySet()) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("CateId", e.getKey());
					item.put("CateName", e.getValue());
					list.add(item);
				}
				reply.put("CateList", list);
				return 0;
			}
		});
		server.serve(601, new PlatformServer.Command() { // one page of goods, of the category sent or all
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> all = new ArrayList<Object>();
				for (Map<String, Object> item : goods.values()) {
					if (request.get("CateId") == null || request.get("CateId").equals(item.get("CateId"))) {
						all.add(item);
					}
				}
				page(request, reply, all);
				return 0;
			}
		});
		server.serve(603, new PlatformServer.Command() { // one goods item
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> item = goods.get(request.get("ProductId"));
				if (item == null) {
					return 603001;
				}
				reply.putAll(item);
				return 0;
			}
		});
		server.serve(602, new PlatformServer.Command() { // a buy order, unpaid
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> item = goods.get(request.get("ProductId"));
				reply.put("CanBuy", item == null ? 0 : 1);
				reply.put("ErrorCode", item == null ? 1 : 0);
				if (item != null) {
					reply.put("OrderSerial", order(item, count(request), (String) request.get("CooOrderSerial")).get("OrderSerial"));
				}
				return 0;
			}
		});
		server.serve(608, new PlatformServer.Command() { // pays an order from the platform balance: only an order the test paid
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String serial = (String) request.get("CooOrderSerial");
				Map<String, Object> order = user().orders.get(serial);
				if (order == null) {
					order = order(goods.get(request.get("GoodsId")), count(request), serial);
				}
				int code = pay(user(), order);
				reply.put("Balance", user().balance);
				return code == 0 ? 0 : 608000 + code;
			}
		});
		server.serve(610, new PlatformServer.Command() { // pays in the app's currency: 11 when the balance is too low
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> item = goods.get(request.get("ProductId"));
				if (item == null) {
					return 610001;
				}
				Map<String, Object> order = order(item, count(request), (String) request.get("CooOrderSerial"));
				int code = pay(user(), order);
				reply.put("CanBuy", code == 0 ? 1 : 0);
				reply.put("ErrorCode", code == 2 ? 11 : code);
				reply.put("ErrorDesc", code == 1 ? "订单未支付" : "");
				reply.put("OrderSerial", order.get("OrderSerial"));
				return 0;
			}
		});
		server.serve(202, new PlatformServer.Command() { // the state of an order
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> order = user().orders.get(request.get("OrderSerial"));
				if (order == null) {
					return 202001;
				}
				reply.put("Status", order.get("OrderStatus"));
				return 0;
			}
		});
		server.serve(203, new PlatformServer.Command() { // the goods and state of an order
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> order = user().orders.get(request.get("OrderSerial"));
				if (order == null) {
					return 203001;
				}
				reply.putAll(order);
				return 0;
			}
		});
		server.serve(201, new PlatformServer.Command() { // one page of the paid orders, as pay records
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> all = new ArrayList<Object>();
				for (String serial : orderSerials()) {
					Map<String, Object> order = user().orders.get(serial);
					if (order.get("OrderStatus").equals(PAID)) {
						Map<String, Object> record = new LinkedHashMap<String, Object>();
						record.put("Serial", serial);
						record.put("ProductName", order.get("GoodsName"));
						record.put("Count", order.get("GoodsCount"));
						record.put("Pay", order.get("Price"));
						record.put("Time", order.get("PaidTime"));
						all.add(record);
					}
				}
				page(request, reply, all);
				reply.put("RecordList", reply.remove("ProductList"));
				return 0;
			}
		});
		server.serve(209, new PlatformServer.Command() { // one page of the recharges of the month asked (yyyyMM; empty: this month)
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String month = String.valueOf(request.get("QueryMonth"));
				if (request.get("QueryMonth") == null || month.length() == 0) {
					month = new SimpleDateFormat("yyyyMM").format(new Date(now()));
				}
				List<Object> all = new ArrayList<Object>();
				for (String[] recharge : recharges) {
					if (recharge[0].replace("-", "").startsWith(month)) {
						all.add(String.join(",", recharge));
					}
				}
				page(request, reply, all);
				reply.put("Data", String.join(";", (List) reply.remove("ProductList")));
				return 0;
			}
		});
		server.serve(605, new PlatformServer.Command() { // whether the user holds a goods item
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String id = (String) request.get("ProductId");
				boolean holds = holds(id);
				reply.put("Ownership", holds ? 1 : 0);
				reply.put("ErrorCode", !goods.containsKey(id) ? 1 : holds ? 0 : 2);
				putHold(reply, id);
				return 0;
			}
		});
		server.serve(604, new PlatformServer.Command() { // uses up a count of a held goods item
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String id = (String) request.get("ProductId");
				int count = count(request);
				boolean used = holds(id) && user().held.get(id)[0] >= count;
				if (used) {
					user().held.get(id)[0] -= count;
				}
				reply.put("Success", used ? 1 : 0);
				reply.put("ErrorDesc", used ? "" : "道具不足");
				putHold(reply, id);
				return 0;
			}
		});
		server.serve(606, new PlatformServer.Command() { // one page of the goods the user bought
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> all = new ArrayList<Object>();
				for (String id : user().held.keySet()) {
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("ProductId", id);
					item.put("ProductName", goods.get(id).get("ProductName"));
					putHold(item, id);
					all.add(item);
				}
				page(request, reply, all);
				return 0;
			}
		});
		server.serve(611, new PlatformServer.Command() { // the goods the user got since last asked, told once
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.put("Message", String.join("，", user().got));
				user().got.clear();
				return 0;
			}
		});
	}

	/** A goods item for sale; validDays 0 keeps a bought item for good. */
	public void addGoods(String id, String name, String cateId, double price, int validDays) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("ProductId", id);
		item.put("ProductName", name);
		item.put("CateId", cateId);
		item.put("OrignPrice", price);
		item.put("SalePrice", price);
		item.put("Unit", "");
		item.put("ValidDays", validDays);
		goods.put(id, item);
	}

	/** A recharge of the user's, made now. */
	public void addRecharge(String serial, String type, double amount) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
		recharges.add(new String[] { time, serial, type, String.valueOf(amount) });
	}

	public void addCategory(String id, String name) {
		categories.put(id, name);
	}

	/** The logged-in user's balance. */
	public void setBalance(double balance) {
		user().balance = balance;
	}

	public double getBalance() {
		return user().balance;
	}

	/** The app pays in its own currency of this name from now on. */
	public void useCustomCurrency(String name) {
		customCurrency = name;
	}

	/** The test's own call: the order of this serial (the game's or the platform's) is paid when next paid for. */
	public void markPaid(String serial) {
		paidByTest.add(serial);
		for (Customer customer : customers.values()) {
			Map<String, Object> order = customer.orders.get(serial);
			if (order != null && order.get("OrderStatus").equals(UNPAID)) {
				pay(customer, order);
			}
		}
	}

	/** The platform serials of the logged-in user's orders, oldest first. */
	public List<String> orderSerials() {
		List<String> serials = new ArrayList<String>();
		for (Map<String, Object> order : user().orders.values()) {
			if (!serials.contains(order.get("OrderSerial"))) {
				serials.add((String) order.get("OrderSerial"));
			}
		}
		return serials;
	}

	/** Time passes on the server: goods held for a time may run out. */
	public void passDays(int days) {
		daysPassed += days;
	}

	private Map<String, Object> order(Map<String, Object> item, int count, String cooOrderSerial) {
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		String serial = "P" + (nextSerial++);
		order.put("OrderSerial", serial);
		order.put("GoodsId", item.get("ProductId"));
		order.put("GoodsName", item.get("ProductName"));
		order.put("GoodsCount", count);
		order.put("Price", (Double) item.get("SalePrice") * count);
		order.put("PayDescription", cooOrderSerial == null ? "" : cooOrderSerial);
		order.put("OrderStatus", UNPAID);
		user().orders.put(serial, order);
		if (cooOrderSerial != null) {
			user().orders.put(cooOrderSerial, order);
		}
		return order;
	}

	/** 0 paid, 1 unpaid (no payment made), 2 the balance is too low. */
	private int pay(Customer customer, Map<String, Object> order) {
		if (order.get("OrderStatus").equals(PAID)) {
			return 0;
		}
		double price = (Double) order.get("Price");
		if (price > customer.balance) {
			return 2;
		}
		if (!paidByTest.contains(order.get("OrderSerial")) && !paidByTest.contains(order.get("PayDescription"))) {
			return 1;
		}
		customer.balance -= price;
		order.put("OrderStatus", PAID);
		String id = (String) order.get("GoodsId");
		int days = (Integer) goods.get(id).get("ValidDays");
		if (!customer.held.containsKey(id)) {
			customer.held.put(id, new int[1]);
		}
		customer.held.get(id)[0] += (Integer) order.get("GoodsCount");
		customer.got.add(order.get("GoodsName") + "×" + order.get("GoodsCount"));
		long now = now();
		order.put("PaidTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
		customer.heldTimes.put(id, new long[] { now, days == 0 ? 0 : now + days * 86400000L });
		return 0;
	}

	private boolean holds(String id) {
		Customer user = user();
		return user.held.containsKey(id) && user.held.get(id)[0] > 0 && (user.heldTimes.get(id)[1] == 0 || now() < user.heldTimes.get(id)[1]);
	}

	private void putHold(Map<String, Object> reply, String id) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long[] times = user().heldTimes.get(id);
		reply.put("FeeType", 0);
		reply.put("RemainCount", user().held.containsKey(id) ? user().held.get(id)[0] : 0);
		reply.put("StartTime", times == null ? "" : format.format(new Date(times[0])));
		reply.put("EndTime", times == null || times[1] == 0 ? "" : format.format(new Date(times[1])));
	}

	/** What it keeps for the user the log-in commands hold the session of. */
	private Customer user() {
		String uin = String.valueOf(login.getSessionUser());
		if (!customers.containsKey(uin)) {
			customers.put(uin, new Customer());
		}
		return customers.get(uin);
	}

	private long now() {
		return System.currentTimeMillis() + daysPassed * 86400000L;
	}

	private static int count(Map<String, Object> request) {
		Object count = request.containsKey("ProductCount") ? request.get("ProductCount") : request.get("GoodsCount");
		return count == null ? 1 : Integer.parseInt(String.valueOf(count));
	}

	private static void page(Map<String, Object> request, Map<String, Object> reply, List<Object> all) {
		int no = Integer.parseInt(String.valueOf(request.get("PageNo")));
		int size = Integer.parseInt(String.valueOf(request.get("PageSize")));
		int from = Math.min(all.size(), Math.max(0, (no - 1) * size));
		reply.put("ProductList", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
		reply.put("TotalCount", all.size());
	}
}
