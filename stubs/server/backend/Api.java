// Replacement of the app's backend (see BackendServer): every path the app posts to, over the in-memory tables
// (users, orgs, schools, teachers, staff, classes, students, members, parents, events, tasks, messages ...) filled from seed.json.
package backend;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.util.stream.Collectors.joining;

class Api extends Store {
	static final Set<String> OPEN = Set.of("user/login", "public/uploadPic", "public/hotkey", "register/getCodeforRegister",
			"register/getCodeforBackPWD", "register/checkCaptcha", "register/register", "register/reSet");
	static final String[] ROLES = {"headmaster", "assistant", "scheduled"}, JOBS = {"班主任", "助教", "通勤老师"};
	final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>(), sent = new HashMap<>();
	final Set<String> verified = new HashSet<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Random random = new Random();
	Map<String, byte[]> uploads;
	JSONObject user, org;
	String msg, cookie;

	/** Seed records may give a date as "day" (days from today) and "at" (HH:mm); tasks give "days". */
	Api(JSONObject seed) {
		seed.keys().forEachRemaining(k -> {
			JSONArray a = seed.optJSONArray(k);
			for (int i = 0; i < a.length(); i++) {
				JSONObject r = a.optJSONObject(i);
				if (r.has("day")) {
					put(r, k.equals("events") ? "time" : "createTime", day(r.optInt("day")) + " " + r.optString("at", "09:00") + ":00");
				}
				JSONArray d = r.optJSONArray("days");
				for (int j = 0; d != null && j < d.length(); j++) {
					put(r, "dates", (j == 0 ? "" : g(r, "dates") + ",") + day(d.optInt(j)));
				}
				t(k).add(r);
			}
		});
	}

	JSONObject call(String name, Map<String, String> params, Map<String, byte[]> up, String sid) {
		p = params;
		uploads = up;
		msg = "成功";
		cookie = null;
		user = get("users", sid == null ? null : sessions.get(sid));
		org = user == null ? null : get("orgs", g(user, "orgId"));
		if (user == null && !OPEN.contains(name)) {
			return refusal(name, "-999", "请先登录");
		}
		try {
			Object data = run(name, sid);
			return o("code", "0", "msg", msg, "data", data == null ? JSONObject.NULL : data);
		} catch (No e) {
			return refusal(name, "1", e.getMessage());
		}
	}

	/** SearchTeacherActivity reads data.teacherList before the code, so its refusals carry an empty one. */
	static JSONObject refusal(String name, String code, String msg) {
		// the class pickers and a class's student list read data's length before the code
		if (name.endsWith("/myClass") || name.endsWith("/classStudent")) return o("code", code, "msg", msg, "data", new JSONArray());
		// SearchActivity reads the code only inside a data object
		if (name.endsWith("searchStudent")) return o("code", code, "msg", msg, "data", o("studentList", new JSONArray(), "classList", new JSONArray()));
		return o("code", code, "msg", msg, "data", name.endsWith("searchTeacher") ? o("teacherList", new JSONArray()) : JSONObject.NULL);
	}

	Object run(String n, String sid) {
		return switch (n) {
		case "user/login" -> login();
		case "user/logOut" -> {
			sessions.remove(sid);
			msg = "已退出登录";
			yield null;
		}
		case "register/getCodeforRegister" -> sms(false);
		case "register/getCodeforBackPWD" -> sms(true);
		case "register/checkCaptcha" -> {
			String tel = req("tel", "手机号");
			// looked up under the phone exactly as sent (sms() keeps it under the trimmed phone)
			if (!p("code").equals(codes.get(p("tel")))) throw new No("验证码错误或已失效");
			codes.remove(tel);
			verified.add(tel);
			msg = "验证成功";
			yield null;
		}
		case "register/register" -> register();
		case "register/reSet" -> {
			JSONObject u = find("users", "tel", req("tel", "手机号"));
			if (u == null) throw new No("该手机号未注册");
			String pwd = pwd("pwd");
			if (!verified.remove(g(u, "tel"))) throw new No("请先验证手机号");
			put(u, "pwd", pwd);
			msg = "密码重置成功";
			yield null;
		}
		case "register/updatePWD" -> {
			if (!g(user, "pwd").equals(p("pwd"))) throw new No("原密码错误");
			put(user, "pwd", pwd("newpwd"));
			msg = "密码修改成功";
			yield null;
		}
		case "register/checkPW" -> {
			if (!g(user, "pwd").equals(p("password"))) throw new No("密码错误");
			yield null;
		}
		case "register/updateUserNo" -> {
			String tel = phone("tel");
			JSONObject u = find("users", "tel", tel);
			if (u != null && u != user) throw new No("该手机号已注册");
			put(user, "tel", tel);
			msg = "手机号修改成功，请重新登录";
			yield null;
		}
		case "organization/detail" -> o("classCount", schools().flatMap(this::classes).count(),
				"studentCount", schools().flatMap(this::students).count(),
				"teacherCount", schools().flatMap(this::teachers).distinct().count(),
				"organization", pick(org, "id", "userId", "name", "phone", "address", "introduction", "avatar", "createTime"));
		case "organization/update" -> update(org);
		case "organization/feedback" -> {
			add("feedback", "orgId", g(org, "id"), "content", req("content", "反馈内容"), "createTime", now());
			msg = "感谢您的反馈";
			yield null;
		}
		case "organization/mySchool" -> page(schools().map(x -> put(pick(x, "id", "name", "avatar", "phone", "address", "x", "y"),
				"classCount", classes(x).count())));
		case "organization/addSchool" -> {
			String name = req("name", "学校名称"), phone = req("phone", "联系电话");
			if (schools().anyMatch(x -> g(x, "name").equals(name))) throw new No("学校名称已存在");
			msg = "添加成功";
			yield pick(add("schools", "orgId", g(org, "id"), "name", name, "phone", phone, "address", p("address"), "avatar", "",
					"x", p("x"), "y", p("y")), "id", "name");
		}
		case "organization/deleteSchool" -> {
			JSONObject x = school();
			if (classes(x).count() > 0) throw new No("班级数量不为零，无法删除");
			put(x, "deleted", true);
			msg = "删除成功";
			yield null;
		}
		case "organization/nearBy" -> nearBy();
		case "organization/main" -> home();
		case "organization/myClass" -> {
			JSONObject x = school();
			boolean history = p("ishistory").equals("1");
			yield page(s("classes").filter(c -> g(c, "schoolId").equals(g(x, "id"))
					&& (history ? left(c).findAny().isPresent() : !c.optBoolean("deleted")))
					.map(c -> put(pick(c, "id", "name", "headmaster", "assistant", "scheduled"),
							"studentcount", (history ? left(c) : members("classId", g(c, "id"), true)).count())));
		}
		case "organization/addClass" -> addClass();
		case "organization/divideClass" -> {
			JSONObject c = cls(p("classID"));
			JSONObject x = get("schools", g(c, "schoolId"));
			List<JSONObject> list = ids("studentIDjson").stream().map(id -> studentOf(x, id)).toList();
			if (list.isEmpty()) throw new No("请选择学生");
			list.forEach(st -> enrol(st, c));
			msg = "添加成功";
			yield null;
		}
		case "organization/classDetail" -> {
			JSONObject c = cls(p("classID"));
			JSONObject d = o("clazz", put(pick(c, "id", "name", "headmaster", "assistant", "scheduled", "createTime"),
					"studentCount", members("classId", g(c, "id"), true).count()));
			for (String k : ROLES) put(d, k, g(get("teachers", g(c, k)), "name"));
			yield d;
		}
		case "organization/classStudent" -> page(inClass(cls(p("classID"))).map(this::studentRow));
		case "organization/NotdivideClass" -> leaveClass();
		case "organization/updateClass" -> {
			JSONObject c = cls(p("classID"));
			String k = req("key", "修改项"), v = req("value", "内容");
			if (k.equals("name")) put(c, k, v);
			else if (Arrays.asList(ROLES).contains(k)) put(c, k, staffOf(get("schools", g(c, "schoolId")), v));
			else throw new No("不能修改" + k);
			msg = "修改成功";
			yield null;
		}
		case "organization/deleteClass" -> {
			JSONObject c = cls(p("classID"));
			if (members("classId", g(c, "id"), true).count() > 0) throw new No("班级中还有学生，无法删除");
			put(c, "deleted", true);
			t("tasks").removeIf(k -> g(k, "classId").equals(g(c, "id")));
			msg = "删除成功";
			yield null;
		}
		case "organization/notThisclassStudent" -> {
			String q = p("condition"), cid = p("classID");
			yield page(students(school()).filter(st -> like(st, q, "name", "phone", "code")
					&& members("studentId", g(st, "id"), true).noneMatch(m -> g(m, "classId").equals(cid))).map(this::studentRow));
		}
		case "organization/myStudent" -> page(students(school()).map(this::studentRow));
		case "organization/searchStudent" -> {
			JSONObject x = school();
			String q = p("conditon");
			yield o("studentList", page(students(x).filter(st -> like(st, q, "name", "phone", "code")).map(this::studentRow)),
					"classList", page(classes(x).filter(c -> like(c, q, "name")).map(c -> put(pick(c, "id", "name", "headmaster"),
							"teacherName", g(get("teachers", g(c, "headmaster")), "name")))));
		}
		case "organization/studentDetail" -> {
			boolean history = p("ishistory").equals("1");
			JSONObject st = student(p("id"), history);
			String id = g(st, "id");
			yield put(pick(st, "id", "code", "name", "sex", "phone", "tel", "address", "avatar", "device_id", "device_time", "state",
					"enter_time", "leave_time", "x1", "y1"), "school_id", g(st, "schoolId"), "className", classNames(st, !history),
					"classCount", members("studentId", id, !history).count(),
					"hasfamily", flag(s("parents").anyMatch(f -> g(f, "studentId").equals(id))),
					"hasAttent", flag(s("events").anyMatch(e -> g(e, "studentId").equals(id))));
		}
		case "organization/updateStudent" -> {
			JSONObject st = student(p("studentID"), false);
			String k = req("key", "修改项").replace("avatarUrl", "avatar"), v = req("value", "内容");
			if (!Set.of("name", "sex", "phone", "tel", "address", "avatar", "x1", "y1").contains(k)) throw new No("不能修改" + k);
			if (k.equals("phone") && !v.matches("1[3-9]\\d{9}")) throw new No("手机号码格式不正确");
			put(st, k, v);
			msg = "修改成功";
			yield null;
		}
		case "organization/addStudent" -> {
			JSONObject x = school();
			String name = req("name", "学生姓名"), phone = phone("phone");
			JSONObject st = add("students", "schoolId", g(x, "id"), "name", name, "phone", phone, "sex", p("sex"), "tel", p("tel"),
					"address", p("address"), "avatar", p("avatarUrl"), "x1", p("x1"), "y1", p("y1"), "device_id", "", "device_time", "",
					"state", "", "leave_time", "", "enter_time", p("enterTime").isEmpty() ? day(0) : p("enterTime"));
			put(st, "code", day(0).substring(0, 4) + String.format("%04d", st.optInt("id")));
			msg = "添加成功";
			yield pick(st, "id", "code");
		}
		case "organization/deleteStudent" -> {
			JSONObject x = school();
			List<JSONObject> list = ids("idJSON").stream().map(id -> studentOf(x, id)).toList();
			if (list.isEmpty()) throw new No("请选择学生");
			for (JSONObject st : list) {
				members("studentId", g(st, "id"), true).forEach(m -> put(m, "state", 1, "leave_time", now()));
				put(st, "deleted", true, "state", "1", "leave_time", now());
			}
			msg = "删除成功";
			yield null;
		}
		case "organization/studentClassList" -> arr(members("studentId", g(student(p("studentID"), true), "id"), !p("type").equals("1"))
				.map(m -> put(pick(m, "state", "enter_time", "leave_time"), "id", g(m, "classId"), "name", g(get("classes", g(m, "classId")), "name"))));
		case "parent/family" -> {
			String id = g(student(p("studentID"), true), "id");
			yield arr(s("parents").filter(f -> g(f, "studentId").equals(id)).map(f -> pick(f, "id", "name", "identity", "phone", "avatar", "is_admin")));
		}
		case "organization/hostoryStudent" -> historyStudents();
		case "organization/myTeacher" -> {
			JSONObject x = school();
			yield page(teachers(x).map(te -> teacherRow(te, classes(x))));
		}
		case "organization/allheadmaster", "organization/allassistant", "organization/allscheduled" -> {
			JSONObject x = school();
			int i = List.of("allheadmaster", "allassistant", "allscheduled").indexOf(n.substring(13));
			yield page(teachers(x).filter(te -> g(te, "job").equals(JOBS[i]) || classes(x).anyMatch(c -> g(c, ROLES[i]).equals(g(te, "id"))))
					.map(te -> teacherRow(te, classes(x))));
		}
		case "organization/searchTeacher" -> {
			JSONObject x = school();
			yield o("teacherList", page(teachers(x).filter(te -> like(te, p("conditon"), "name", "phone")).map(te -> teacherRow(te, classes(x)))));
		}
		case "organization/teacherDetail", "public/MsgteacherDetail" -> teacherRow(must("teachers", p("teacherID"), "老师"),
				p("schoolID").isEmpty() ? schools().flatMap(this::classes) : classes(school()));
		case "organization/findTeacherByPhone" -> {
			JSONObject te = find("teachers", "phone", phone("phone"));
			if (te == null) {
				msg = "没有找到该老师";
				yield null;
			}
			yield put(pick(te, "id", "name", "phone", "avatar", "sex"), "education", s("backgrounds").filter(b -> g(b, "teacherId").equals(g(te, "id")))
					.max(Comparator.comparing(b -> g(b, "endTime"))).map(b -> g(b, "school")).orElse(""));
		}
		case "organization/addTeacher" -> {
			hire(must("teachers", p("teacherID"), "老师"), school());
			msg = "添加成功";
			yield null;
		}
		case "organization/deleteTeacher" -> {
			JSONObject x = school();
			List<JSONObject> list = ids("teacherIDJSON").stream().map(id -> links(x, "0").filter(l -> g(l, "teacherId").equals(id))
					.findFirst().orElseThrow(() -> new No("老师不在本校"))).toList();
			if (list.isEmpty()) throw new No("请选择老师");
			list.forEach(l -> fire(l, x));
			msg = "删除成功";
			yield null;
		}
		case "organization/hostoryTeacher" -> {
			JSONObject x = school();
			String job = p("job");
			yield page(links(x, "1").filter(l -> within(g(l, "leave_time"), p("beginTime"), p("ednTime")))
					.map(l -> put(teacherRow(get("teachers", g(l, "teacherId")), Stream.empty()), "leave_time", g(l, "leave_time")))
					.filter(te -> like(te, p("keyword"), "name", "phone") && (job.isEmpty() || g(te, "job").equals(job))));
		}
		case "organization/askForRegister" -> {
			String phone = phone("phone");
			if (find("teachers", "phone", phone) != null) throw new No("该手机号已注册，请直接添加");
			add("invites", "phone", phone, "orgId", g(org, "id"), "createTime", now());
			System.out.println("[短信] " + phone + "：" + g(org, "name") + "邀请您注册成为老师");
			msg = "邀请已发送";
			yield null;
		}
		case "teacher/backgroudList" -> ofTeacher("backgrounds");
		case "teacher/experienceList" -> ofTeacher("experiences");
		case "teacher/honorList" -> ofTeacher("honors");
		case "teacher/experienceDetail" -> must("experiences", p("id"), "工作经历");
		case "organization/attentByClass" -> attendance();
		case "organization/attentdetail" -> {
			JSONObject e = must("events", p("id"), "考勤记录");
			yield put(pick(e, "id", "type", "address", "code", "isinschool"), "createTime", g(e, "time"),
					"name", g(student(g(e, "studentId"), true), "name"), "teacherName", g(get("teachers", g(e, "teacherId")), "name"),
					"parentName", g(get("parents", g(e, "parentId")), "name"));
		}
		case "organization/attentByStudent" -> {
			JSONObject st = student(p("studentID"), true);
			// the pages: -1 all; 1 在校 (fingerprint 1, patrol 2, clock-in by a teacher 4); 3 接送 (app 3, entrusted 5); 2 巡视
			String type = Map.of("1", "124", "3", "35", "2", "2").getOrDefault(p("type"), "12345");
			yield page(events(g(st, "id"), "").filter(e -> type.contains(g(e, "type")))
					.sorted(Comparator.comparing((JSONObject e) -> g(e, "time")).reversed())
					.map(e -> put(pick(e, "id", "type", "address"), "createTime", g(e, "time"), "studentID", g(st, "id"), "name", g(st, "name"),
							"avatar", g(st, "avatar"), "teacherName", g(get("teachers", g(e, "teacherId")), "name"))));
		}
		case "organization/myPatrolTask" -> {
			JSONObject x = school();
			String d = p("time").isEmpty() ? day(0) : p("time");
			JSONArray list = page(s("tasks").filter(k -> g(k, "schoolId").equals(g(x, "id")) && List.of(g(k, "dates").split(",")).contains(d))
					.map(k -> o("id", g(k, "id"), "classId", g(k, "classId"), "className", g(get("classes", g(k, "classId")), "name"),
							"patrolList", arr(Stream.of(g(k, "teachers").split(","))
									.map(te -> pick(patrol(k, te, d), "patrolId", "teachername", "time", "shouldnum", "realnum"))))));
			msg = list.length() == 0 ? "当天没有巡视任务" : msg;
			yield list.length() == 0 ? null : list;
		}
		case "organization/addPatrolTask" -> saveTask(null);
		case "organization/updatePatrolTask" -> saveTask(task(p("id")));
		case "organization/patrolTaskDetail" -> {
			JSONObject k = task(p("id"));
			yield o("id", g(k, "id"), "classId", g(k, "classId"), "className", g(get("classes", g(k, "classId")), "name"),
					"teacherId", g(k, "teachers"), "time", g(k, "dates"), "teacherNames",
					Stream.of(g(k, "teachers").split(",")).map(te -> g(get("teachers", te), "name")).collect(joining(",")));
		}
		case "organization/deletePatrolTask" -> {
			t("tasks").remove(task(p("id")));
			msg = "删除成功";
			yield null;
		}
		case "organization/patrolDetail" -> {
			String[] a = p("patrolID").split("_");
			JSONObject k = task(a[0]);
			if (a.length != 3 || !List.of(g(k, "teachers").split(",")).contains(a[1])) throw new No("巡视记录不存在");
			JSONObject d = patrol(k, a[1], a[2]);
			yield put(d, "teacher_name", g(d, "teachername"));
		}
		case "public/getBindMessage" -> page(messages().sorted(Comparator.comparing((JSONObject m) -> g(m, "createTime")).reversed())
				.map(m -> put(pick(m, "id", "isbind", "state", "text", "createTime"), "fromId", g(m, "fromId") + ",")));
		case "organization/bindschool" -> {
			JSONObject m = pending("0");
			hire(must("teachers", g(m, "fromId"), "老师"), school(g(m, "schoolId")));
			put(m, "state", "1");
			msg = "已同意该老师加入";
			yield null;
		}
		case "organization/NoBindSchool" -> {
			put(pending("0"), "state", "1");
			msg = "已拒绝";
			yield null;
		}
		case "organization/sureUnBind" -> {
			JSONObject m = pending("1"), x = school(g(m, "schoolId"));
			links(x, "0").filter(l -> g(l, "teacherId").equals(g(m, "fromId"))).findFirst().ifPresent(l -> fire(l, x));
			put(m, "state", "1");
			msg = "已解除绑定";
			yield null;
		}
		case "public/getMessageNickName" -> {
			JSONObject d = o("hasBind", flag(messages().anyMatch(m -> g(m, "state").equals("0"))));
			for (String id : ids("ruankoIDJSON")) {
				Stream.of("teachers", "parents", "nicks", "users").map(tb -> find(tb, "ruankoID", id)).filter(Objects::nonNull).findFirst()
						.ifPresent(r -> put(d, id, o("name", r.has("orgId") ? g(get("orgs", g(r, "orgId")), "name") : g(r, "name"))));
			}
			yield d;
		}
		case "public/hotkey" -> arr(s("hotkeys").map(h -> pick(h, "word")));
		case "public/uploadPic" -> {
			byte[] image = uploads.get("image");
			if (image == null || image.length == 0) throw new No("请选择图片");
			String path = "/upload/u" + files.size() + ".jpg";
			files.put(path, image);
			msg = "上传成功";
			yield path;
		}
		default -> throw new No("没有这个接口：" + n);
		};
	}

	Object login() {
		JSONObject u = find("users", "tel", req("tel", "手机号"));
		if (u == null) throw new No("该手机号未注册");
		if (!g(u, "pwd").equals(req("pwd", "密码"))) throw new No("密码错误");
		cookie = UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie, g(u, "id"));
		msg = "登录成功";
		return put(pick(u, "id", "tel", "ruankoID", "ruankoPwd"), "name", g(get("orgs", g(u, "orgId")), "name"));
	}

	/** The SMS gateway's stand-in: a new random code per request, written to stdout; a newer one replaces it. */
	Object sms(boolean registered) {
		String tel = phone("tel");
		if ((find("users", "tel", tel) != null) != registered) throw new No(registered ? "该手机号未注册" : "该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		sent.put(tel, code);
		System.out.println("[短信] " + tel + "：您的验证码是" + code);
		msg = "验证码已发送";
		return null;
	}

	Object register() {
		String tel = phone("tel"), pwd = pwd("pwd");
		if (find("users", "tel", tel) != null) throw new No("该手机号已注册");
		if (!verified.remove(tel)) throw new No("请先验证手机号");
		JSONObject o = add("orgs", "name", "未命名机构", "phone", tel, "address", "", "introduction", "", "avatar", "", "createTime", now());
		JSONObject u = add("users", "tel", tel, "pwd", pwd, "role", p("role"), "orgId", g(o, "id"), "ruankoPwd", UUID.randomUUID().toString().substring(0, 8));
		put(u, "ruankoID", "agent" + g(u, "id"));
		put(o, "userId", g(u, "id"));
		msg = "注册成功";
		return null;
	}

	Object update(JSONObject r) {
		String k = req("key", "修改项").replace("avatarUrl", "avatar"), v = req("value", "内容");
		if (!Set.of("name", "phone", "address", "introduction", "avatar").contains(k)) throw new No("不能修改" + k);
		put(r, k, v);
		msg = "修改成功";
		return null;
	}

	/** The agent's nearest school within 3 km of x = longitude, y = latitude; no data when none is near. */
	Object nearBy() {
		double x, y;
		try {
			x = Double.parseDouble(p("x"));
			y = Double.parseDouble(p("y"));
		} catch (NumberFormatException e) {
			throw new No("没有定位信息");
		}
		JSONObject best = null;
		double min = 3000;
		for (JSONObject s : schools().toList()) {
			double a = Math.toRadians(s.optDouble("y") - y), b = Math.toRadians(s.optDouble("x") - x);
			double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(y)) * Math.cos(Math.toRadians(s.optDouble("y"))) * Math.pow(Math.sin(b / 2), 2);
			double d = 2 * 6371000 * Math.asin(Math.sqrt(h));
			if (d < min) {
				min = d;
				best = s;
			}
		}
		if (best == null) {
			msg = "附近没有您的学校";
			return null;
		}
		return put(pick(best, "id", "name"), "distance", Math.round(min));
	}

	/** Home tab: today's totals over the school's students and its class grid. */
	Object home() {
		JSONObject x = school();
		String today = day(0);
		List<JSONObject> all = students(x).toList();
		long came = all.stream().filter(st -> events(g(st, "id"), today).findAny().isPresent()).count();
		return o("allCount", all.size(), "allAttentCount", came, "noAttentCount", all.size() - came, "class", page(classes(x).map(c -> {
			List<JSONObject> in = inClass(c).toList();
			return put(pick(c, "id", "name"), "studentcount", in.size(),
					"attentCount", in.stream().filter(st -> events(g(st, "id"), today).findAny().isPresent()).count());
		})));
	}

	/** A class's day: each student's first gate event of that day (dateStr "" = today). */
	Object attendance() {
		JSONObject c = cls(p("classID"));
		String d = p("dateStr").isEmpty() ? day(0) : p("dateStr");
		List<JSONObject> rows = inClass(c).map(st -> {
			JSONObject e = events(g(st, "id"), d).findFirst().orElse(null);
			return put(pick(st, "name", "avatar"), "studentID", g(st, "id"), "id", g(e, "id"), "type", g(e, "type"),
					"attentTime", g(e, "time"), "address", g(e, "address"));
		}).toList();
		long came = rows.stream().filter(r -> !g(r, "type").isEmpty()).count();
		return o("allCount", rows.size(), "attentCount", came, "noAttentCount", rows.size() - came, "studentlist", page(rows.stream()));
	}

	Object addClass() {
		JSONObject x = school();
		String name = req("name", "班级名称");
		if (classes(x).anyMatch(c -> g(c, "name").equals(name))) throw new No("班级名称已存在");
		String[] roles = new String[3];
		for (int i = 0; i < 3; i++) roles[i] = staffOf(x, p(ROLES[i]));
		List<JSONObject> list = ids("studentIDjson").stream().map(id -> studentOf(x, id)).toList();
		JSONObject c = add("classes", "schoolId", g(x, "id"), "name", name, ROLES[0], roles[0], ROLES[1], roles[1], ROLES[2], roles[2], "createTime", now());
		list.forEach(st -> enrol(st, c));
		msg = "添加成功";
		return pick(c, "id", "name");
	}

	/** state 1 退学, 2 结业, 3 删除 (from this class only); the first two also mark the student (1 退学, 3 结业). */
	Object leaveClass() {
		JSONObject c = cls(p("classID"));
		int state = p("state").matches("[123]") ? Integer.parseInt(p("state")) : 3;
		List<JSONObject> list = ids("studentIDjson").stream().map(id -> members("classId", g(c, "id"), true)
				.filter(m -> g(m, "studentId").equals(id)).findFirst().orElseThrow(() -> new No("该学生不在本班"))).toList();
		if (list.isEmpty()) throw new No("请选择学生");
		for (JSONObject m : list) {
			put(m, "state", state, "leave_time", now());
			if (state < 3) put(get("students", g(m, "studentId")), "state", state == 1 ? "1" : "3", "leave_time", now());
		}
		msg = "操作成功";
		return null;
	}

	/** Who left a class or the school, filtered by class, leaving date and keyword. */
	Object historyStudents() {
		JSONObject x = school();
		String cid = p("classID"), q = p("keyword");
		return page(s("students").filter(st -> g(st, "schoolId").equals(g(x, "id")) && like(st, q, "name", "phone", "code")).map(st -> {
			List<JSONObject> out = members("studentId", g(st, "id"), false).filter(m -> m.optInt("state") != 0).toList();
			if (out.isEmpty() && st.optBoolean("deleted")) out = List.of(o("classId", "", "leave_time", g(st, "leave_time")));
			List<JSONObject> hit = out.stream().filter(m -> (cid.isEmpty() || g(m, "classId").equals(cid))
					&& within(g(m, "leave_time"), p("beginTime"), p("endTime"))).toList();
			return hit.isEmpty() ? null : put(studentRow(st), "leave_time", g(hit.get(0), "leave_time"), "className",
					hit.stream().map(m -> g(get("classes", g(m, "classId")), "name")).filter(s -> !s.isEmpty()).distinct().collect(joining(",")));
		}).filter(Objects::nonNull));
	}

	Object saveTask(JSONObject k) {
		JSONObject x = k == null ? school() : get("schools", g(k, "schoolId"));
		String cid = k != null && p("classID").isEmpty() ? g(k, "classId") : g(cls(p("classID")), "id");
		if (!g(get("classes", cid), "schoolId").equals(g(x, "id"))) throw new No("班级不存在");
		List<String> dates = ids("date"), teachers = ids("teacherIDJSON");
		if (dates.isEmpty() || !dates.stream().allMatch(d -> d.matches("\\d{4}-\\d{2}-\\d{2}"))) throw new No("请选择日期");
		if (teachers.isEmpty()) throw new No("请选择老师");
		teachers.forEach(te -> staffOf(x, te));
		if (k == null) k = add("tasks", "schoolId", g(x, "id"));
		put(k, "classId", cid, "dates", String.join(",", dates), "teachers", String.join(",", teachers));
		msg = "保存成功";
		return pick(k, "id");
	}

	/** One teacher's patrol of a task's class on a day, counted from that teacher's patrol events (type 2). */
	JSONObject patrol(JSONObject k, String teacherId, String day) {
		List<JSONObject> in = inClass(get("classes", g(k, "classId"))).toList();
		List<JSONObject> seen = s("events").filter(e -> g(e, "type").equals("2") && g(e, "teacherId").equals(teacherId) && g(e, "time").startsWith(day)
				&& in.stream().anyMatch(st -> g(st, "id").equals(g(e, "studentId")))).sorted(Comparator.comparing(e -> g(e, "time"))).toList();
		String first = seen.isEmpty() ? "" : g(seen.get(0), "time");
		return o("patrolId", g(k, "id") + "_" + teacherId + "_" + day, "teachername", g(get("teachers", teacherId), "name"),
				"time", first.isEmpty() ? "" : first.substring(11, 16), "createTime", first, "shouldnum", in.size(),
				"realnum", seen.stream().map(e -> g(e, "studentId")).distinct().count(), "studentlist", arr(in.stream().map(st -> {
					JSONObject e = seen.stream().filter(v -> g(v, "studentId").equals(g(st, "id"))).findFirst().orElse(null);
					return put(pick(st, "id", "name", "avatar", "phone"), "isinschool", e == null ? "-1" : "1", "workAttentID", g(e, "id"));
				})));
	}

	// ---- lookups scoped to the session's organisation

	Stream<JSONObject> schools() {
		return s("schools").filter(this::mine);
	}

	boolean mine(JSONObject school) {
		return school != null && !school.optBoolean("deleted") && g(school, "orgId").equals(g(org, "id"));
	}

	JSONObject school(String id) {
		JSONObject x = get("schools", id);
		if (!mine(x)) throw new No("学校不存在");
		return x;
	}

	JSONObject school() {
		return school(p("schoolID"));
	}

	Stream<JSONObject> classes(JSONObject x) {
		return s("classes").filter(c -> g(c, "schoolId").equals(g(x, "id")) && !c.optBoolean("deleted"));
	}

	JSONObject cls(String id) {
		JSONObject c = get("classes", id);
		if (c == null || c.optBoolean("deleted") || !mine(get("schools", g(c, "schoolId")))) throw new No("班级不存在");
		return c;
	}

	Stream<JSONObject> students(JSONObject x) {
		return s("students").filter(st -> g(st, "schoolId").equals(g(x, "id")) && !st.optBoolean("deleted"));
	}

	JSONObject student(String id, boolean former) {
		JSONObject st = get("students", id);
		if (st == null || !former && st.optBoolean("deleted") || !mine(get("schools", g(st, "schoolId")))) throw new No("学生不存在");
		return st;
	}

	JSONObject studentOf(JSONObject x, String id) {
		JSONObject st = student(id, false);
		if (!g(st, "schoolId").equals(g(x, "id"))) throw new No("学生不存在");
		return st;
	}

	Stream<JSONObject> members(String key, String id, boolean current) {
		return s("members").filter(m -> g(m, key).equals(id) && (!current || m.optInt("state") == 0));
	}

	Stream<JSONObject> left(JSONObject c) {
		return members("classId", g(c, "id"), false).filter(m -> m.optInt("state") != 0);
	}

	Stream<JSONObject> inClass(JSONObject c) {
		return members("classId", g(c, "id"), true).map(m -> get("students", g(m, "studentId")));
	}

	void enrol(JSONObject st, JSONObject c) {
		if (members("studentId", g(st, "id"), true).noneMatch(m -> g(m, "classId").equals(g(c, "id")))) {
			add("members", "studentId", g(st, "id"), "classId", g(c, "id"), "state", 0, "enter_time", now(), "leave_time", "");
			put(st, "state", "");
		}
	}

	String classNames(JSONObject st, boolean current) {
		return members("studentId", g(st, "id"), current).map(m -> g(get("classes", g(m, "classId")), "name")).distinct().collect(joining(","));
	}

	JSONObject studentRow(JSONObject st) {
		return put(pick(st, "id", "name", "phone", "tel", "sex", "code", "avatar"), "className", classNames(st, true));
	}

	Stream<JSONObject> links(JSONObject x, String state) {
		return s("staff").filter(l -> g(l, "schoolId").equals(g(x, "id")) && g(l, "state").equals(state));
	}

	Stream<JSONObject> teachers(JSONObject x) {
		return links(x, "0").map(l -> get("teachers", g(l, "teacherId")));
	}

	String staffOf(JSONObject x, String id) {
		if (!id.isEmpty() && teachers(x).noneMatch(te -> g(te, "id").equals(id))) throw new No("该老师不在本校");
		return id;
	}

	void hire(JSONObject te, JSONObject x) {
		JSONObject l = s("staff").filter(v -> g(v, "teacherId").equals(g(te, "id")) && g(v, "schoolId").equals(g(x, "id"))).findFirst().orElse(null);
		if (l != null && g(l, "state").equals("0")) throw new No("该老师已在本校");
		if (l == null) l = add("staff", "teacherId", g(te, "id"), "schoolId", g(x, "id"));
		put(l, "state", "0", "enter_time", now(), "leave_time", "");
	}

	/** A teacher leaves the school: the link keeps when, and the school's classes lose that teacher's roles. */
	void fire(JSONObject l, JSONObject x) {
		put(l, "state", "1", "leave_time", now());
		classes(x).forEach(c -> {
			for (String k : ROLES) if (g(c, k).equals(g(l, "teacherId"))) put(c, k, "");
		});
	}

	JSONObject teacherRow(JSONObject te, Stream<JSONObject> classes) {
		return put(pick(te, "id", "name", "phone", "avatar", "sex", "job", "teaching_year", "teaching_character"), "jobStr", g(te, "job"),
				"className", classes.filter(c -> Stream.of(ROLES).anyMatch(k -> g(c, k).equals(g(te, "id")))).map(c -> g(c, "name")).collect(joining(",")));
	}

	JSONArray ofTeacher(String table) {
		String id = g(must("teachers", p("teacherID"), "老师"), "id");
		return arr(s(table).filter(r -> g(r, "teacherId").equals(id)));
	}

	Stream<JSONObject> events(String studentId, String day) {
		return s("events").filter(e -> g(e, "studentId").equals(studentId) && g(e, "time").startsWith(day)).sorted(Comparator.comparing(e -> g(e, "time")));
	}

	JSONObject task(String id) {
		JSONObject k = get("tasks", id);
		if (k == null || !mine(get("schools", g(k, "schoolId")))) throw new No("巡视任务不存在");
		return k;
	}

	Stream<JSONObject> messages() {
		return s("messages").filter(m -> g(m, "orgId").equals(g(org, "id")));
	}

	JSONObject pending(String isbind) {
		JSONObject m = messages().filter(v -> g(v, "id").equals(p("msgId")) && g(v, "isbind").equals(isbind)).findFirst().orElseThrow(() -> new No("消息不存在"));
		if (!g(m, "state").equals("0")) throw new No("该消息已处理");
		return m;
	}
}
