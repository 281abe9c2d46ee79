#!/usr/bin/env bash
# Self-check of the backend stand-in (stubs/server/backend, for runs and tests on this machine only):
# compiles it, starts it on a free port and walks register -> login -> account -> fixed -> open
# account -> tender buy -> punch -> bind card -> withdraw with curl, checking each answer.
set -euo pipefail
cd "$(dirname "$0")"
GSON=${GSON:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}
OUT=$(mktemp -d)
javac --release 17 -d "$OUT" -cp "$GSON" backend/*.java
cp backend/seed.json "$OUT/backend/"
PORT=$(python3 -c 'import socket;s=socket.socket();s.bind(("127.0.0.1",0));print(s.getsockname()[1])')
java -cp "$OUT:$GSON" backend.BackendServer "$PORT" >"$OUT/server.log" 2>&1 &
PID=$!
trap 'kill $PID 2>/dev/null; rm -rf "$OUT"' EXIT
B="http://127.0.0.1:$PORT/v1"
for _ in $(seq 50); do curl -s "$B/plans" >/dev/null && break; sleep 0.1; done

post() { curl -s -X POST --data-urlencode device_os=selfcheck --data-urlencode version=1 "${@:2}" "$B$1"; }
# field PATH: prints a value of the JSON on stdin, e.g. field data.token, field data.list.0.id
field() { python3 -c 'import json,sys
v=json.load(sys.stdin)
for k in sys.argv[1].split("."): v=v[int(k)] if isinstance(v,list) else v[k]
print(v)' "$1"; }
check() { if [ "$2" = "$3" ]; then echo "ok   $1 ($2)"; else echo "FAIL $1: got '$2', want '$3'"; exit 1; fi; }

NEW=13900000001
check "sendMsgCode" "$(post /auth/sendMsgCode -d mobile=$NEW -d operate=1 | field err_code)" 0
sleep 0.2
CODE=$(grep "SMS code for $NEW" "$OUT/server.log" | tail -1 | awk '{print $NF}')
check "register wrong code" "$(post /auth/register -d mobile=$NEW -d codekey=000000x -d password=abc123 | field err_code)" 1001
R=$(post /auth/register -d mobile=$NEW -d codekey="$CODE" -d password=abc123 -d invitekey=)
check "register" "$(echo "$R" | field err_code)" 0
check "register is_id_card" "$(echo "$R" | field data.is_id_card)" 0

check "login wrong password" "$(post /auth/login -d mobile=13800000000 -d password=nope | field msg)" "用户名或密码错误"
T=$(post /auth/login -d mobile=13800000000 -d password=123456 -d client_id= -d device_ver=1 | field data.token)
check "account signed out" "$(post /user/account | field err_code)" 1004
A=$(post /user/account -d token="$T")
check "account available" "$(echo "$A" | field data.available)" 10000.00
check "account is_id_card" "$(echo "$A" | field data.is_id_card)" 0

F=$(post /fixed -d token="$T")
check "fixed tender 1002" "$(echo "$F" | field data.tends.0.id)" 1002
check "fixed new_tender" "$(echo "$F" | field data.new_tender.id)" 1001
check "fixed signed out account" "$(post /fixed | field data.account)" None

check "buy before opening" "$(post /tender -d token="$T" -d id=1002 -d amount=1000 | field err_code)" 1007
check "open account" "$(post /register -d token="$T" -d name=张三 -d card_no=11010519491231002x | field err_code)" 0
BAG=$(post /activityRecords -d token="$T" -d status=0 -d page=1 -d product_period=3 -d money=1000 | field data.list.0.id)
check "buy above remaining" "$(post /tender -d token="$T" -d id=1002 -d amount=900000 | field msg)" "超出剩余可出借金额"
check "buy with red bag" "$(post /tender -d token="$T" -d id=1002 -d amount=1000 -d activity="$BAG" | field err_code)" 0
A=$(post /user/account -d token="$T")
check "balance after buy" "$(echo "$A" | field data.available)" 9020.00
check "freeze after buy" "$(echo "$A" | field data.freeze)" 1000.00
check "remaining after buy" "$(post /products/detail/1002 | field data.remain_amount)" 11.9
check "buy records" "$(post /products/orders/1002 -d page=1 | field data.list.0.mobile)" "138****0000"
check "orders investing" "$(post /user/orders -d token="$T" -d status=0 -d page=1 | field data.list.0.amount)" 1000.00
check "red bag used" "$(post /activityRecords -d token="$T" -d status=1 -d page=1 | field data.list.0.id)" "$BAG"
check "invest trade" "$(post /user/trades -d token="$T" -d type=32 -d page=1 | field data.list.0.amount)" 1000.00

check "punch" "$(post /user/punch -d token="$T" | field err_code)" 0
check "punch again" "$(post /user/punch -d token="$T" | field msg)" "今天已经签到过了"
check "withdraw without card" "$(post /withdraw -d token="$T" -d amount=100 | field err_code)" 1008
check "bind card" "$(post /bindCard -d token="$T" | field err_code)" 0
check "withdraw too much" "$(post /withdraw -d token="$T" -d amount=99999 | field err_code)" 1001
check "withdraw" "$(post /withdraw -d token="$T" -d uid=1 -d amount=100 | field err_code)" 0
check "balance after withdraw" "$(post /user/account -d token="$T" | field data.available)" 8920.00
check "current transfer" "$(post /current/transfer -d token="$T" -d amount=500 | field err_code)" 0
check "current turnout" "$(post /current/turnout -d token="$T" -d amount=200 | field err_code)" 0
check "current principal" "$(post /current -d token="$T" | field data.account.principal)" 300.00
check "splash image" "$(curl -s -o /dev/null -w '%{http_code} %{content_type}' "$(post /auth/getStartImg | field data.img_url)")" "200 image/png"
check "logout" "$(post /auth/logout -d token="$T" | field err_code)" 0
check "token gone" "$(post /user/profile -d token="$T" | field err_code)" 1004
echo "all checks passed"
