/* The image the tests debug on the stand-in target. Rebuild with ./build.sh (Debian's gcc-arm-none-eabi). */
int counter = 5;
static short flag;
char buffer[16];

int add(int a, int b)
{
    int r = a + b;
    return r;
}

static void bump(void)
{
    counter++;
    flag = 1;
}

int main(void)
{
    int i;
    for (i = 0; i < 3; i++)
    {
        bump();
    }
    counter = add(counter, 2);
    buffer[0] = (char) counter;
    return 0;
}
