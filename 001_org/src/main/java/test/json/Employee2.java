package test.json;

/**
 * The bean that TestJSon round-trips. Its fields are named as its JSON keys and left reachable
 * from TestJSon, which sets them by reflection.
 */
public class Employee2 {

	int id;
	String name;
	int salary;

	public Employee2() {
	}

	public Employee2(int id, String name, int salary) {
		this.id = id;
		this.name = name;
		this.salary = salary;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSalary() {
		return salary;
	}

	@Override
	public String toString() {
		return "Employee2 [id=" + id + ", name=" + name + ", salary=" + salary + "]";
	}
}
